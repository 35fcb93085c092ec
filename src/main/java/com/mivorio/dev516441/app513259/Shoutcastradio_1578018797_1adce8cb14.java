/*
 * Shows a radio station playlist in a RecyclerView and drives playback by binding to AudioService
 * and AudioCacheService in onStart and unbinding in onStop. The playlist is either built directly
 * from resource arrays in onCreate or requested from the PlaylistManager service, which loads,
 * expands and saves it and answers through local broadcasts handled by PlaylistManagerReceiver.
 * AudioServiceReceiver, progressRunnable and blinkTimer copy service state into the play and pause
 * buttons, seek bar, time text and title. Context menu actions send track info lookups through
 * managed dialogs and background tasks, ringtone requests through a write-settings step and then a
 * storage permission step, and downloads through the cache service. The playlist field is shared
 * state that service callbacks and receivers may replace, so most paths first check
 * isPlayingCurrentPlaylist before they touch the service.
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
 * Acts as click listener for the control buttons and as item-click and context-menu listener for
 * PlaylistAdapter; refreshPlaylistView passes this activity to the adapter in all three roles, so
 * every row event comes back into this class.
 */
public class Shoutcastradio_1578018797_1adce8cb14 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabled = true;

    /**
     * The same file name goes into the LOAD, EXPAND and SAVE intents and into createLoadIntent, so
     * every PlaylistManager request made here reads or writes this one stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Shoutcastradio_1578018797_1adce8cb14_playlist.json";
    /**
     * Written into audioService.playerType, or sent as a PLAYER_TYPE extra, whenever this activity
     * hands a playlist or a command to the service; the playerType field read from preferences
     * does not take part in this.
     */
    private static final int DEFAULT_PLAYER_TYPE = 3;
    /**
     * Request code for the system write-settings screen, which onActivityResult matches to resume
     * a stored ringtone request. Its value, 50, differs from the runtime permission codes 1 to 3,
     * so the two kinds of result cannot be mixed up.
     */
    private static final int REQUEST_CODE_MODIFY_SYSTEM_SETTINGS = 50;

    /**
     * IDs of the two managed dialogs: the track info dialog shows the stored trackInfo strings,
     * and the progress dialog starts the background lookup from onPrepareDialog each time it is
     * shown.
     */
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;

    // context menu groups
    private static final int MENU_ITEM_ID_SET_RINGTONE = 1;
    /**
     * These values go into the group-id slot of menu.add, while the item id carries the playlist
     * position; onContextItemSelected switches on getGroupId and reads the row from getItemId.
     */
    private static final int MENU_ITEM_ID_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_ITEM_ID_SET_ALARM_SOUND = 3;
    private static final int MENU_ITEM_ID_SHARE = 4;
    private static final int MENU_ITEM_ID_TRACK_INFO = 6;
    private static final int MENU_ITEM_ID_PLAY_AND_DOWNLOAD = 11;
    private static final int MENU_ITEM_ID_DOWNLOAD = 12;
    private static final int MENU_ITEM_ID_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_ID_PLAY = 14;
    private static final int MENU_ITEM_ID_PLAY_IN_EXTERNAL_PLAYER = 15;
    private static final int MENU_ITEM_ID_PAUSE = 16;
    private static final int MENU_ITEM_ID_STOP = 17;
    private static final int MENU_ITEM_ID_REMOVE_CACHED_INFO = 18;
    private static final int MENU_ITEM_ID_DELETE_DOWNLOAD = 19;

    /**
     * -1 means not yet looked up; onCreate fills it from AppInfo.getNameId, and both share paths
     * pass it to AppInfo.getAppName for the fallback listening-to text.
     */
    int appId = -1;
    /**
     * Static, so every instance of this activity shares one checker; isParentReachable asks it
     * about the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    // +---------------------------------------------------------------------------------------
    // |  screen rotation when the activity was created
    // +---------------------------------------------------------------------------------------

    private int lastRotation = -1;

    // +---------------------------------------------------------------------------------------
    // |  list view
    // +---------------------------------------------------------------------------------------

    protected RecyclerView recyclerView;
    /**
     * Kept in a field so saveListState can read the first fully visible row and
     * restoreListPosition can scroll back to it.
     */
    protected LinearLayoutManager layoutManager;

    // +---------------------------------------------------------------------------------------
    // |  these indicate what action to take when a permission request is approved
    // +---------------------------------------------------------------------------------------

    private static final int REQUEST_RINGTONE = 1;
    /**
     * Together with REQUEST_RINGTONE, each code picks one RingtoneManager type (1 ringtone, 2
     * notification, 3 alarm) in requestRingtonePermission and onRequestPermissionsResult, and it
     * also serves as the request code sent to ActivityCompat.requestPermissions.
     */
    private static final int REQUEST_NOTIFICATION = 2;
    private static final int REQUEST_ALARM = 3;

    /**
     * With pendingPosition below, holds one ringtone request while the write-settings screen or a
     * permission dialog is open; -1 means nothing is pending, and the finishing and cancelling
     * paths reset both fields together.
     */
    private int permissionRequestCode = -1;
    private int pendingPosition = -1;

    // +---------------------------------------------------------------------------------------
    // |  player type from preferences
    // +---------------------------------------------------------------------------------------

    private PlayerType playerType = PlayerType.STREAM;

    // +---------------------------------------------------------------------------------------
    // |  used to provide immediate feedback to the user
    // +---------------------------------------------------------------------------------------

    private Toast toast = null;

    // +---------------------------------------------------------------------------------------
    // |  control service
    // +---------------------------------------------------------------------------------------

    private boolean serviceBound = false;
    /**
     * True while a bindService call is outstanding, so onStart does not start a second bind before
     * onServiceConnected arrives; onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    /**
     * Null until onServiceConnected runs and nulled again in onDestroy, so nearly every use is
     * guarded by a null check.
     */
    private AudioService audioService;
    /**
     * Binding callbacks for AudioService: on connect the controls are refreshed, the playlists of
     * activity and service are reconciled, and any pending auto-play is attempted.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {

        // Runs on the main thread once the bind completes, so it can touch views and the playlist
        // field directly.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The service comes out of the ServiceBinder's serviceRef, which can hand back null;
            // the code after this allows for that by checking audioService again.
            ServiceBinder b = (ServiceBinder) binder;
            audioService = (AudioService) b.serviceRef.get();
            serviceBound = true;

            // update controls
            updateProgressUi();
            // If this playlist is paused in the service when we reconnect, the Paused broadcast
            // has already gone by, so the time blink is restarted here.
            if (audioService != null
                    && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {

                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            // sync playlist in case playlist changed while activity was inactive
            if (playlist != null && audioService != null) {
                // A non-empty service playlist that isSameAs ours is adopted, so activity and
                // service share one object and its current index. An empty or missing one is
                // replaced by ours. A different non-empty list is left alone, so whatever the
                // service is playing keeps playing.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSameAs(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.playerType = DEFAULT_PLAYER_TYPE;
                        audioService.setAutoPlay(false);

                        // update our playlist
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = DEFAULT_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                }

                // Auto-play only starts when nothing of ours would be interrupted: the service is
                // stopped, or it is paused on a different playlist. Example: if this same list is
                // paused in the service, mayPlay is false and the pending auto-play is dropped
                // without resuming.
                boolean mayPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
                // A track picked through the AutoPlayTrack extra takes priority over the generic
                // pending flag, which starts at index 0. Both are cleared whether or not playback
                // started, so a later reconnect does not start playback again.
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
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared here; audioService keeps its last reference until
            // onDestroy.
            serviceBound = false;
        }
    };

    // +---------------------------------------------------------------------------------------
    // |  cache service
    // +---------------------------------------------------------------------------------------

    private boolean audioCacheBound;
    private AudioCacheService audioCacheService;
    /**
     * Binding callbacks for AudioCacheService; each connect starts a fresh PlaylistCacheTask.
     */
    private ServiceConnection audioCacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // Same unwrapping as the audio service binder; the selectFile and mergeAndDelete calls
            // that follow must come before the task below reads cache state.
            ServiceBinder b = (ServiceBinder) binder;
            audioCacheService = (AudioCacheService) b.serviceRef.get();
            audioCacheBound = true;

            // tell service which cache database to preserve
            audioCacheService.selectFile("audio_cache.dat");

            // tell service which database to use for the shoutcast stream cache
            audioCacheService.mergeAndDelete("Shoutcastradio_1578018797_1adce8cb14_cache.dat");
            // The activity field has to be set before execute because doInBackground reads
            // playlist and both services through it. onStop cancels the task and drops the
            // reference.
            cacheTask = new PlaylistCacheTask();
            cacheTask.activity = Shoutcastradio_1578018797_1adce8cb14.this;
            cacheTask.execute();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            // The track info loader is dropped along with the cache binding.
            trackInfoLoader = null;
        }
    };

    // +---------------------------------------------------------------------------------------
    // |  service receiver
    // +---------------------------------------------------------------------------------------

    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Handles the broadcasts registered in onStart and turns service events into button,
            // seek bar, time and title updates.
            String action = intent.getAction();
            // Every action, errors included, is ignored while the service holds a different
            // playlist, so these controls only ever reflect this activity's list.
            if (!isPlayingCurrentPlaylist()) {
                // currently playing from a different playlist
                return;
            }


            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {

                // update state of play and pause buttons
                String state = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);

                // Enum valueOf throws on a null or unknown name, so each STATE_CHANGED broadcast
                // must carry a valid STATE extra.
                switch (AudioService.PlaybackState.valueOf(state)) {

                    // Preparing resets the display for a new track: the title comes from the
                    // service, the pause button shows, the blink stops with the time visible, and
                    // both the bar and the text go back to 0:00.
                    case Preparing:

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        // The blink may have left the time view hidden, so stopping it must also
                        // force it back to VISIBLE.
                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        break;

                    case Playing:

                        updateProgressUi();
                        updatePlayPauseButtons(true);

                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused keeps the last position on screen and blinks the time text to show
                    // the paused state.
                    case Paused:

                        updatePlayPauseButtons(false);
                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                        break;

                    case Stopped:
                        // onStop nulls the seekBar field, so it is looked up again here before
                        // being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTimeText("0:00");

                        updatePlayPauseButtons(false);

                        if (blinkTimer != null && currentTimeView != null) {
                            blinkTimer.stop();
                            currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared on stop unless it already reads the no-track text,
                        // so a no-track message survives a stop.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // update playlist
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Every state change redraws all rows, so rows rebuilt by the adapter pick up the
                // new playback state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {

                // SEEK_POSITION falls back to 0 when missing; the same value drives both the seek
                // bar and the TimeFormatter text.
                if (seekBar != null) {
                    // update progress bar
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    // update time text only
                    int pos = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // show current track description
                String description = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no-track string. While the service is stopped,
                // incoming text is turned into an empty title unless the title already reads
                // no-track (or is unset), in which case the description is shown as sent.
                if (description == null || description.length() == 0) {
                    description = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        description = "";
                    }
                }

                setTrackTitle(description);

            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {

                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");

                // An ERROR broadcast without a message leaves the title as it was.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // +---------------------------------------------------------------------------------------
    // |  cache receiver
    // +---------------------------------------------------------------------------------------

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    // +---------------------------------------------------------------------------------------
    // |  SetRingtoneService receiver
    // +---------------------------------------------------------------------------------------

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    /**
     * Created and registered in onStart, unregistered and nulled in onStop; null doubles as the
     * not-registered flag, and the other receivers follow the same pattern.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    // +---------------------------------------------------------------------------------------
    // |  PlaylistManager receiver
    // +---------------------------------------------------------------------------------------

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles PlaylistManager results: a loaded or expanded list replaces ours and is
            // pushed to the service where that is allowed; an unloaded list triggers expansion;
            // expansion errors collapse the refresh spinner.
            String action = intent.getAction();

            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // Computed before playlist is replaced: true when the service has no playlist or
                // holds the one this activity showed, meaning the loaded list may be handed over.
                // A service holding some other list keeps it, because syncServicePlaylist also
                // returns early in that case.
                boolean playIfNeeded = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));

                // getShuffleMode runs while playlist still holds the old list, so the current
                // shuffle choice carries into the loaded one; repeat is always reset to OFF.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // The manager hands its result over through a static slot rather than the intent;
                // null means nothing usable, and then nothing on screen or in the service changes.
                Playlist loadedPlaylist = Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.getLastPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // update audio service only if needed
                    syncServicePlaylist(playlist);

                    // Shows the new list and may start pending auto-play if the service is already
                    // bound.
                    refreshPlaylistView();

                    // Writes the list back through the manager so the stored copy carries the
                    // shuffle and repeat modes just applied.
                    savePlaylist();

                    // Forces the hand-over even when syncServicePlaylist did not reach its own
                    // setPlaylist call.
                    if (playIfNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = DEFAULT_PLAYER_TYPE;
                    }

                    updateProgressUi();

                    // restart blink timer if we're paused
                    if (audioService != null
                            && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // When the manager could not load a stored list, ask it to build one from the
                // resource arrays; expandPlaylist also shows the refresh spinner, which the
                // EXPANDED and ERROR_EXPANDING branches collapse.
                expandPlaylist();

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // get background playlist, optionally make it active if it's not null

                boolean playIfNeeded = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSameAs(playlist));

                // Same hand-over as PLAYLIST_LOADED, but with no save here, because the EXPAND
                // request already set SAVE_AFTER_EXPANDING.
                Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.getLastPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // update audio service only if needed
                    syncServicePlaylist(playlist);

                    refreshPlaylistView();

                    if (playIfNeeded) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = DEFAULT_PLAYER_TYPE;
                    }
                }

                // Runs even when no playlist came back, so the spinner never stays expanded after
                // an expansion result.
                hideRefreshItem();

            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.ERROR".equals(action)) {

                // This local shadows the statusText field; the title is not changed by a manager
                // error.
                String statusText = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusText != null) {
                    // valueOf throws on an unknown status name; only ERROR_EXPANDING has an
                    // effect.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                    switch (status) {

                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Same register-in-onStart, null-in-onStop lifecycle as the other receivers.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    // +---------------------------------------------------------------------------------------
    // |  periodically called to make time text blink when paused
    // +---------------------------------------------------------------------------------------

    private BlinkTimer blinkTimer = new BlinkTimer(
            new Runnable() {

                @Override
                public final void run() {
                    // Each tick applies the current timeVisible and then inverts it, so
                    // consecutive ticks alternate between shown and hidden. Callers that stop the
                    // blink set the view VISIBLE themselves, because the last tick may have hidden
                    // it.
                    if (currentTimeView != null) {
                        if (timeVisible) {
                            currentTimeView.setVisibility(View.VISIBLE);
                        } else {
                            currentTimeView.setVisibility(View.INVISIBLE);
                        }

                        timeVisible = !timeVisible;
                    }
                }
            });

    // +---------------------------------------------------------------------------------------
    // |  for updating progress bar
    // +---------------------------------------------------------------------------------------

    private Runnable progressRunnable = new Runnable() {

        @Override
        public final void run() {
            // Polls the service position and re-posts itself every 1000 ms only while the service
            // reports playing, so the loop ends on its own after pause or stop; updateProgressUi
            // and the Playing broadcast start it again.
            if (audioService != null) {

                if (seekBar != null) {
                    // getPosition returns -1 when no position is known; the text then shows 0:00.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        // The -1 value is passed to the seek bar unchanged here.
                        seekBar.setProgress(pos);
                        setCurrentTimeText("0:00");
                    }

                    // repeat every second as long as there's more to play
                    if (audioService.isPlaying()) {
                        // Re-posting on the seek bar keeps the loop tied to a view that is still
                        // on screen.
                        seekBar.postDelayed(progressRunnable, 1000L);
                    }
                } else {
                    // Fallback when the seek bar field is null, which is the usual case after
                    // onStop clears it: only the time text is updated.
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        setCurrentTimeText("0:00");
                    }

                    // repeat every second as long as there's more to play
                    if (audioService.isPlaying()) {
                        currentTimeView.postDelayed(progressRunnable, 1000L);
                    }
                }
            }
        }
    };

    // +---------------------------------------------------------------------------------------
    // |  UI
    // +---------------------------------------------------------------------------------------

    private boolean retainedInstance;
    /**
     * Result of Playlist.isExpandable for the track type and file arrays. It decides whether
     * onCreate sends LOAD or builds the list directly, whether onStop saves, and whether onRestart
     * refreshes the ad; it is saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * True on a fresh launch not opened from the notification; refreshPlaylistView and
     * onServiceConnected clear it once they have had both a playlist and a service to try playback
     * with.
     */
    private boolean autoPlayPending;
    /**
     * -1 means no requested track; set from the AutoPlayTrack extra only when there is no saved
     * state, so recreating the activity does not replay it.
     */
    private int autoPlayTrack = -1;

    /**
     * Set when showRefreshItem ran before the menu existed; onCreateOptionsMenu then expands the
     * refresh item. Saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh menu item stays; onCreateOptionsMenu removes it when false. onCreate
     * sets it for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * Reference kept from onCreateOptionsMenu so showRefreshItem and hideRefreshItem can expand
     * and collapse it; null while no menu exists or the item was removed.
     */
    private MenuItem refreshMenuItem;

    /**
     * Blink phase: the visibility the next BlinkTimer tick will apply.
     */
    private boolean timeVisible = false;

    /**
     * Starting tint, replaced in applyThemeColors whenever a swatch color or a toolbar theme text
     * color is available.
     */
    private int iconColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * Last layout color from the toolbar swatch, used as the background of the music controls.
     */
    private int toolbarColor;

    /**
     * Last text passed to setTrackTitle; compared against the no-track string when the title is
     * cleared and saved in onSaveInstanceState, so the title survives recreation.
     */
    private String statusText;
    /**
     * Only the Stopped broadcast looks this up; onStop nulls it along with trackTitleView.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Switches for context menu entries: ringtone, notification and alarm start off, share starts
     * on. onCreateItemContextMenu and onContextItemSelected both check them, so an entry cannot
     * run while its switch is off.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareItem = true;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat indicators; a null view is ignored.
     */
    @Override
    public void onClick(View v) {

        if (v == null) {
            return;
        }

        int id = v.getId();
        // Play hands our playlist to the service and asks it to start at the playlist's current
        // index, or at 0 when there is no playlist; without a bound service nothing happens.
        if (id == R.id.play) {
            if (audioService != null) {

                // start service for this song
                audioService.setPlaylist(playlist);
                audioService.playerType = DEFAULT_PLAYER_TYPE;

                // Commands go through startService with the service's own action string and
                // runtime class rather than a direct method call on the bound instance.
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", DEFAULT_PLAYER_TYPE);
                startService(intent);

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
            }

        } else if (id == R.id.pause) {
            // Pause and stop need only a bound service; they act on whatever it is playing, not
            // just this list.
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

        } else if (id == R.id.prev) {
            // When the service holds this list it owns the current index, so it is told to move;
            // otherwise only the local index moves and the rows are redrawn, without starting
            // playback.
            if (isPlayingCurrentPlaylist()) {
                // tell service to manage playlist
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // we're not playing, so just update local playlist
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
            // Same split as previous: the service advances its own list, or the local index moves
            // in MANUAL mode.
            if (isPlayingCurrentPlaylist()) {
                // tell service to manage playlist
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                // we're not playing, so just update local playlist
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

            // Two-way toggle: SEQUENTIAL becomes SHUFFLE, and any other mode, null included,
            // becomes SEQUENTIAL.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

        } else if (id == R.id.indicator_repeat) {

            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist or a null
            // mode it counts as OFF, so the first tap selects ONE_TRACK.
            Playlist.RepeatMode repeatMode = playlist != null && playlist.repeatMode != null
                    ? playlist.repeatMode : Playlist.RepeatMode.OFF;

            switch (repeatMode) {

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
     * Row tap from PlaylistAdapter: plays that row.
     */
    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION for a row being removed, are
        // ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    /**
     * Reuses one Toast and only changes its text, rather than creating a new toast for each
     * message; null or empty text shows nothing.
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
     * Tints the controls to suit the toolbar. A sourceColor of -1 means no swatch color: the icon
     * color then comes from the toolbar theme's text color, and stays as it was if the theme
     * attribute resolves to 0.
     */
    private void applyThemeColors(int sourceColor) {

        // A real swatch color is taken as-is for the icons.
        if (sourceColor == -1) {
            // find a color that should contrast well and be easily visible
            int colorScheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (colorScheme != 0) {
                iconColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, colorScheme));
            }

        } else {
            // using color from the toolbar
            iconColor = sourceColor;
        }

        // The secondary color starts equal to the icon color and is replaced by the theme accent
        // chosen against it when the toolbar theme resolves.
        secondaryColor = iconColor;

        // find secondary color that contrasts with the icon color
        int colorScheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (colorScheme != 0) {
            secondaryColor = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, colorScheme), iconColor);
        }

        // set play|pause color
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            // SRC_IN paints the icon shape in the given color while keeping the drawable's own
            // transparency.
            playButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        // set display text colors
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(iconColor);
        }

        // set stop color
        ImageView stopButton = (ImageView) findViewById(R.id.stop);
        if (stopButton != null) {
            stopButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A layoutColor of -1 leaves the controls background as it is; accentColor is passed on, and
     * -1 there makes applyThemeColors fall back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int layoutColor, int accentColor) {

        if (layoutColor != -1) {
            toolbarColor = layoutColor;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(accentColor);
    }

    /**
     * Saves the list scroll position, player state and current track each time the activity leaves
     * the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();

        retainedInstance = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The framework calls this only when the activity is being recreated for a configuration
     * change, after onPause has cleared the flag, so retainedInstance ends true only in that case.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {

        retainedInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The ad refresh on restart applies only to expandable playlists.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Reads the player type, binds both services unless already bound or binding, registers the
     * three local receivers and refreshes the progress display.
     */
    @Override
    public void onStart() {

        super.onStart();

        // get current player type in case we leave and come back
        playerType = PodcastPreferences.getPlayerType(this);

        // start and bind to the AudioService every time we restart
        if (!serviceBound && !serviceBinding) {
            // BIND_AUTO_CREATE creates AudioService if it is not running; the START action and
            // PLAYER_TYPE ride on the bind intent.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", DEFAULT_PLAYER_TYPE);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // Unlike the audio service, the cache service has no separate in-flight flag; its
        // connection callback starts the cache task.
        if (!audioCacheBound) {
            bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created here and torn down in onStop, so service and manager broadcasts
        // are only handled while the activity is started.
        if (audioServiceReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {

            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // On a first start audioService is usually still null here, so this does nothing;
        // onServiceConnected calls it again once bound.
        updateProgressUi();
    }

    /**
     * Mirrors onStart: saves if needed, cancels the cache task, unbinds both services, unregisters
     * the receivers and drops cached view references.
     */
    @Override
    public void onStop() {

        super.onStop();

        // Only expandable playlists are saved here, and not while the manager is already saving.
        if (playlistExpandable) {
            if (!Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        // cancel(true) may interrupt the worker thread; the loop in doInBackground also checks
        // isCancelled before each item.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // unbind from the AudioService each time that we leave the activity
        if (serviceBound) {
            // Both flags are reset, so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioCacheBound) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
        }

        // Unregistering stops service broadcasts from reaching an invisible activity; the null
        // assignment lets onStart register a fresh receiver.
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

        // clear view references
        trackTitleView = null;
        // Nulling trackTitleView makes the next updateProgressUi read the title from the service
        // again, since that method only sets the title while this field is null.
        seekBar = null;

        // Collapses the refresh spinner so no expanded action view is left behind.
        hideRefreshItem();
    }

    /**
     * Cancels a track info lookup still running and drops the pending item and service reference
     * before the activity goes away.
     */
    @Override
    public void onDestroy() {
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Codes 1 to 3 are those requestRingtonePermission sent; a grant resumes setAsRingtone for the
     * stored position. Denials change nothing, other codes go to super, and the pending request is
     * cleared in every case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {

            case REQUEST_RINGTONE:
                // An empty grantResults array, which Android returns when the request was
                // interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case REQUEST_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case REQUEST_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // reset state
        permissionRequestCode = -1;
        // Clearing after the switch means a second result for the same code finds no pending
        // position.
        pendingPosition = -1;
    }

    /**
     * resultCode is not consulted for the settings screen; whether the user granted write access
     * is checked again with canWriteSettings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // handle return from attempting to set ringtone in settings
        if (requestCode == REQUEST_CODE_MODIFY_SYSTEM_SETTINGS) {

            // With write access granted, the stored request moves on to the storage permission
            // step; that step may prompt again or run setAsRingtone at once.
            if (canWriteSettings()) {

                // make ringtone request now that user has changed settings
                if (permissionRequestCode != -1 && pendingPosition != -1) {
                    requestRingtonePermission(permissionRequestCode, pendingPosition);
                }
            } else {

                // reset control codes and don't make ringtone request
                permissionRequestCode = -1;
                pendingPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Radio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Shoutcastradio_1578018797_1adce8cb14_activity_title);
    }

    /**
     * Reachability of the parent screen is decided by the shared static checker.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Parent activity class names come from a string-array resource.
     */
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Wires views and controls, restores saved state, chooses the playlist source and loads the ad
     * banner; binding and receivers wait for onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set here, before onStart registers receivers with it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // set toolbar with specified title from resources
        setToolbarTitle(R.string.Shoutcastradio_1578018797_1adce8cb14_activity_title);

        // inflate audio controls
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        // The controls stub is replaced by the radio_controls layout; if inflation returns nothing
        // the stub is hidden.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of taking one
            // from the stub.
            controlsStub.setInflatedId(View.NO_ID);
            if (controlsStub.inflate() == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }


        // Buttons are looked up only if still null, then given this activity as click listener.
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
        // setHasFixedSize tells RecyclerView that content changes do not alter the list view's own
        // size, which avoids a layout pass on each update.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // use a linear layout manager
        recyclerView.setLayoutManager(layoutManager);

        // The app name id is looked up only once per instance.
        if (appId == -1) {
            appId = AppInfo.getNameId(this);
        }

        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;
        // On recreation, restore the track info and title state written by onSaveInstanceState
        // under the same keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A saved pending item means a track info lookup was running when the activity was
            // destroyed; the flag below shortens the playlist max age.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restoring the title goes through setTrackTitle, which also refills statusText and
            // the view.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }


        // we can receive a message from the track list that we should start playing from a
        // specific song
        Intent intent = getIntent();
        // Opening from the notification must not trigger auto-play, because the service is already
        // in charge of playback.
        boolean fromNotification = false;
        if (intent != null) {
            // With saved state the extra is ignored, so a rotation does not restart the requested
            // track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Example: a fresh launch from the launcher gives true, and the first row plays once
        // service and playlist are both ready and the service is idle.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        // load playlist
        if (!Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.isLoading(this)) {

            // If the manager is not already loading, decide the source: expandable lists are
            // requested with LOAD, and all others are built synchronously from the resource
            // arrays.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Shoutcastradio_1578018797_1adce8cb14_track_types,
                    R.array.Shoutcastradio_1578018797_1adce8cb14_track_files);

            if (playlistExpandable) {
                needRefresh = true;

                // see if playlist file has expired yet
                long expirationTime = 86400000L;
                // The stored file's max age is 86400000 ms, one day; it is sent as 0 while a track
                // info dialog is being restored or fetched.
                if (gettingTrackInfo || showingTrackInfo) {
                    expirationTime = 0;
                }

                // The reply arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
                // only reaches this activity after onStart has registered the receiver.
                intent = new Intent(
                        "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.LOAD", null, this,
                        Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.class);
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
                // Passed as a long, matching the expirationTime variable.
                intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationTime);
                startService(intent);

            } else {

                // The direct build uses the same key, source, repeat mode and owner as
                // expandPlaylist, so isSameAs comparisons can treat both results alike.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578018797_1adce8cb14/radio_playlist_10";
                Playlist.PlaylistExpander tracks = expander.fromResources(this,
                        R.array.Shoutcastradio_1578018797_1adce8cb14_track_files,
                        R.array.Shoutcastradio_1578018797_1adce8cb14_track_titles,
                        R.array.Shoutcastradio_1578018797_1adce8cb14_track_descriptions,
                        R.array.Shoutcastradio_1578018797_1adce8cb14_track_types);
                tracks.source = Playlist.PlaylistSource.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = Playlist.RepeatMode.OFF;
                tracks.ownerClassName = getClass().getName();
                playlist = tracks.build();

                refreshPlaylistView();
            }
        } else {
            // A load is already running, so none is started. Only on a fresh launch is the
            // expandable flag worked out again; otherwise the saved values stand.
            if (savedInstanceState == null) {

                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Shoutcastradio_1578018797_1adce8cb14_track_types,
                        R.array.Shoutcastradio_1578018797_1adce8cb14_track_files);
                needRefresh = playlistExpandable;
            }

            // Shows the spinner if the running job is an expansion; the EXPANDED or error
            // broadcast hides it later.
            if (Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.isExpanding(this)) {
                showRefreshItem();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);

        // remember the initial screen rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation at creation time, kept in lastRotation.
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Tints the controls from the theme until onToolbarSwatchReady supplies real colors.
        applyThemeColors(-1);
    }

    /**
     * Shuffle source in priority order: the current playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    /**
     * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; separate from the
     * activity-private getPreferences file used for list position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Sets shuffle on our playlist and on the service's playlist separately, since they can be
     * different objects, then stores the mode name and shows the message if one is given.
     */
    private void setPlaylistMode(Playlist.ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }

        // The service's list may be another playlist entirely; it is updated either way.
        Playlist pl = null;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.shuffleMode = shuffleMode;
        }

        // save state
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(
                        "PLAYLIST_MODE",
                        shuffleMode.name());
                // commit writes synchronously on the calling thread and returns only when the
                // write is done.
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat goes through audioService.setRepeatMode rather than a field write, then onto our
     * playlist, then into preferences under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        // update the audio service instance (changes indicator state)
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // save state
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(
                        "REPEAT_MODE",
                        repeatMode.name());
                prefsEditor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows the current playlist in the RecyclerView, scrolls to the saved row, and then tries
     * pending auto-play with the same rules as onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        // now we have a list to display
        if (recyclerView.getAdapter() == null) {
            // The adapter is created once; later calls only swap its playlist, so scroll state and
            // row views are kept.
            recyclerView.setAdapter(new PlaylistAdapter(
                    this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_shoutcastradio_1578018797_1adce8cb14));

        } else {
            // update list data
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restoring scroll here means each reload jumps back to the row saved by saveListState.
        restoreListPosition();

        // start playing if needed
        if (playlist != null && audioService != null) {
            // Playback starts only if the service is stopped, or paused on another list. Example:
            // autoPlayTrack 3 with a stopped service plays row 3 and clears both flags; with no
            // service yet nothing is cleared, so onServiceConnected retries.
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(autoPlayTrack);
                } else if (audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean samePlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            } else {
                // Nothing pending: return without touching the flags.
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * Asks PlaylistManager to rebuild the list from the resource arrays, save the result to
     * PLAYLIST_FILENAME, and shows the refresh spinner while it works.
     */
    private void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.class);

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578018797_1adce8cb14/radio_playlist_10";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.ownerClassName = getClass().getName();
        // A playlist carrying only the key, source, modes and owner is stored as the manager's
        // last playlist before the EXPAND request goes out.
        Playlist playlist = expander.build();
        Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.setLastPlaylist(playlist);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                R.array.Shoutcastradio_1578018797_1adce8cb14_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Shoutcastradio_1578018797_1adce8cb14_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Shoutcastradio_1578018797_1adce8cb14_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Shoutcastradio_1578018797_1adce8cb14_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        // Because of this flag the PLAYLIST_EXPANDED handler does not save again.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        showRefreshItem();
    }

    /**
     * Reads the activity-private preferences; with nothing saved the index is 0, the top of the
     * list.
     */
    private void restoreListPosition() {
        SharedPreferences game = getPreferences(MODE_PRIVATE);
        if (game != null) {
            int listIndex = game.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the player state and current index when a playlist
     * exists, in the activity-private preferences.
     */
    private void saveListState() {

        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for example when no row is fully visible, is stored as 0.
            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences game = getPreferences(MODE_PRIVATE);
            if (game != null) {
                SharedPreferences.Editor gameEdit = game.edit();
                if (gameEdit != null) {
                    gameEdit.putInt("listIndex", listIndex);

                    // playerState is dereferenced with name(), so the playlist needs a non-null
                    // player state here.
                    if (playlist != null) {
                        gameEdit.putString("playerState", playlist.playerState.name());
                        gameEdit.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    gameEdit.commit();
                }
            }
        }
    }

    /**
     * True when the service holds a list isSameAs ours, whatever its playback state; a bound
     * service with no playlist gives false.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null
                && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * From API 23 writing system settings needs the user to allow it in the settings screen;
     * earlier versions always report true.
     */
    private boolean canWriteSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // need settings permission

            if (!Settings.System.canWrite(this)) {
                // we don't have permission yet
                return false;
            }
        }

        return true;
    }

    /**
     * First step of a ringtone request when write access is missing: stores the request and asks
     * for confirmation; OK opens the system settings screen, whose result comes back to
     * onActivityResult.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {

        permissionRequestCode = requestCode;
        pendingPosition = position;

        // display confirmation message
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        switch (i) {

                            case DialogInterface.BUTTON_POSITIVE:
                                // start settings activity
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package URI makes the settings screen open on this app's own
                                // entry.
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, REQUEST_CODE_MODIFY_SYSTEM_SETTINGS);
                                break;

                            // Cancel, any other button and dismissing the dialog all drop the
                            // stored request.
                            case DialogInterface.BUTTON_NEGATIVE:
                                // cancel ringtone request
                                permissionRequestCode = -1;
                                pendingPosition = -1;
                                break;

                            default:
                                // cancel ringtone request
                                permissionRequestCode = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },

                new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // cancel ringtone request
                        permissionRequestCode = -1;
                        pendingPosition = -1;
                    }
                }
        );
    }

    /**
     * One listener handles both buttons and tells them apart by the which argument; dismissing
     * without a button goes to the cancel listener.
     */
    private void showConfirmDialog(String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Builds the long-press menu for one row; an invalid index produces an empty menu.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {

        // A null item still gets the action entries, just no track info entry and a generic
        // header.
        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_ITEM_ID_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone radio; notification and alarm do not.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(MENU_ITEM_ID_SET_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(MENU_ITEM_ID_SET_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(MENU_ITEM_ID_SET_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(MENU_ITEM_ID_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Defaults to true when TelephonyManager is unavailable; PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {

        boolean hasTelephony = true;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {

            // Example: a device with no phone radio reports PHONE_TYPE_NONE, so the ringtone entry
            // is hidden and setAsRingtone refuses TYPE_RINGTONE.
            hasTelephony = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasTelephony;
    }

    /**
     * Second step of a ringtone request: needs WRITE_EXTERNAL_STORAGE. When already granted,
     * setAsRingtone runs at once and the stored request is cleared; otherwise the system prompt's
     * answer comes back to onRequestPermissionsResult under the same code.
     */
    private void requestRingtonePermission(int requestCode, int position) {

        permissionRequestCode = requestCode;
        pendingPosition = position;

        // checkSelfPermission reports the current grant state at runtime.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // When the system advises explaining first, the explanation is shown and the
            // permission is requested only after OK, using the code stored in
            // permissionRequestCode.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {

                                    // OK repeats the request with the stored code, so the result
                                    // maps to the same ringtone type.
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // trigger new request
                                        ActivityCompat.requestPermissions(
                                                Shoutcastradio_1578018797_1adce8cb14.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // cancel ringtone request
                                        permissionRequestCode = -1;
                                        pendingPosition = -1;
                                        break;

                                    default:
                                        // cancel ringtone request
                                        permissionRequestCode = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },

                        new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                // cancel ringtone request
                                permissionRequestCode = -1;
                                pendingPosition = -1;
                            }
                        }
                );
            } else {

                // No explanation needed: request directly with the given code.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {

            // Permission already granted: the type is chosen by request code and the action runs
            // immediately.
            switch (requestCode) {

                case REQUEST_RINGTONE:
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case REQUEST_NOTIFICATION:
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case REQUEST_ALARM:
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }

            // clear state
            permissionRequestCode = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Handles the row context menu. The item id is the row position and the group id selects the
     * action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        // Items with id -1 did not come from onCreateItemContextMenu, so they go to super.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Only REMOVE_CACHED_INFO sets this; the other actions refresh rows through service
        // broadcasts or not at all.
        boolean update = false;
        Intent intent;

        switch (item.getGroupId()) {

            case MENU_ITEM_ID_TRACK_INFO:
                if (playlist == null) {
                    break;
                }

                AudioItem audioItem = playlist.getItem(position);
                if (audioItem == null) {
                    break;
                }

                // The progress dialog's onPrepareDialog reads pendingItem and starts the right
                // lookup task.
                pendingItem = audioItem;
                showDialog(DIALOG_ID_GETTING_TRACK_INFO);
                break;

            case MENU_ITEM_ID_SET_RINGTONE:

                // Write-settings access is checked first, storage permission second; each step
                // resumes the next one with the same code and position.
                if (ringtoneAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_RINGTONE, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_RINGTONE, position);
                    }
                }
                break;

            case MENU_ITEM_ID_SET_NOTIFICATION_SOUND:

                if (notificationAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_NOTIFICATION, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_NOTIFICATION, position);
                    }
                }
                break;

            case MENU_ITEM_ID_SET_ALARM_SOUND:

                if (alarmAllowed) {
                    if (canWriteSettings()) {
                        requestRingtonePermission(REQUEST_ALARM, position);
                    } else {
                        requestWriteSettingsPermission(REQUEST_ALARM, position);
                    }
                }
                break;

            case MENU_ITEM_ID_SHARE:

                // The share text is built from the row's track details, with an app-name fallback
                // when the result is empty.
                if (shareAllowed) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {

                            // construct string
                            String msg = buildNowPlayingText(track);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);

                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    // start chooser dialog
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }

                }
                break;

            // Queues a download of the row and attaches a PendingIntent that will PLAY this
            // position in AudioService; live streams and non-downloadable items are skipped.
            case MENU_ITEM_ID_PLAY_AND_DOWNLOAD:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);

                    // queue the download before starting the service
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {
                        // Request codes from IdGenerator keep each PendingIntent separate from
                        // earlier ones for the same service, because extras alone do not tell
                        // PendingIntents apart.
                        int code = IdGenerator.next();

                        // create an intent to start playing from this item
                        Playlist queuePlaylist = playlist;
                        String queueTitle = track.title;
                        Intent queueIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                        queueIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                        queueIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", DEFAULT_PLAYER_TYPE);
                        if (queuePlaylist != null) {
                            queueIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", queuePlaylist.id);
                        }
                        queueIntent.putExtra(
                                "com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX",
                                Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.getActionPrefix());

                        if (queueTitle != null && !queueTitle.isEmpty()) {
                            queueIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", queueTitle);
                        }

                        // A nested PendingIntent that loads this playlist file travels inside the
                        // play intent.
                        Intent playlistIntent = Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        queueIntent.putExtra(
                                "com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(),
                                        playlistIntent, 0));
                        // With flags 0, getService returns an existing matching PendingIntent or
                        // creates one; a null result is reported as a service start failure.
                        PendingIntent queuePendingIntent = PendingIntent.getService(this, code, queueIntent, 0);
                        if (queuePendingIntent != null) {
                            // queue the download
                            if (audioCacheService != null) {
                                // A bound cache service takes the download directly; otherwise the
                                // same request goes out as a DOWNLOAD intent carrying AUTOPLAY and
                                // the play intent.
                                audioCacheService.download(track.uri, false, true, queuePendingIntent);
                            } else {
                                // The application context is used so the request does not depend
                                // on this activity.
                                intent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", queuePendingIntent);
                                startService(intent);
                            }

                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();

                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                break;

            case MENU_ITEM_ID_DOWNLOAD:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);

                    // A plain download without playback, under the same downloadable and non-live
                    // checks as play-and-download.
                    if (track != null && track.isDownloadable() && !track.type.isLiveStream()) {

                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(track.uri);
                        } else {
                            intent = new Intent(
                                    "com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_ITEM_ID_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem track = playlist.getItem(position);

                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }
                break;

            // Both play entries go through playTrack.
            case MENU_ITEM_ID_PLAY:
            case MENU_ITEM_ID_PLAY_IN_EXTERNAL_PLAYER:
                playTrack(position);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;

            case MENU_ITEM_ID_PAUSE:
                // Pause and stop act only when the row is the service's current track in this same
                // list, so a long-press on another row does not affect playback.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = DEFAULT_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_ITEM_ID_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.playerType = DEFAULT_PLAYER_TYPE;
                    audioService.setAutoPlay(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case MENU_ITEM_ID_REMOVE_CACHED_INFO:
                if (audioService != null && playlist != null) {
                    // Resets the cached progress of the row to 0; if that row is playing in the
                    // service it is stopped first.
                    if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        // stop the track before removing it
                        audioService.playerType = DEFAULT_PLAYER_TYPE;
                        audioService.setAutoPlay(false);
                        audioService.stopPlayback();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        update = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(position), 0);
                        update = true;
                    }
                }
                break;

            case MENU_ITEM_ID_DELETE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(position);

                    if (track != null) {

                        if (audioCacheService != null) {
                            audioCacheService.deleteFile(track.uri);
                        } else {
                            intent = new Intent(
                                    "com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                // Unknown groups go to super; every handled group returns true below, even when
                // nothing ran.
                return super.onContextItemSelected(item);
        }

        // Rows are redrawn so the reset cache progress shows.
        if (update) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        return true;
    }

    /**
     * Example: "Radio" lowercased plus the suffix gives radio_event.
     */
    private static String getAnalyticsEvent() {
        return "Radio".toLowerCase() + "_event";
    }

    /**
     * Makes position current in our playlist, gives the list to the service and starts it there;
     * with no adapter or no bound service, only the index changes.
     */
    private void playTrack(int position) {

        // make current playlist the selected list
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The row item comes from the adapter, which shows the same playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem track = adapter != null ? (AudioItem) adapter.getItem(position) : null;

        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playerType = DEFAULT_PLAYER_TYPE;
            audioService.setAutoPlay(false);

            // start service for this song
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
            startService(intent);

            // Nulling the title view lets updateProgressUi fetch the new title from the service.
            trackTitleView = null;

            // If the service is not bound yet, binding with the play intent also connects;
            // otherwise refresh the progress display at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            } else {
                updateProgressUi();
            }
        }
    }

    /**
     * Final step of a ringtone request. Checks run in order: external storage mounted, playlist
     * present, valid row, not a live stream, and a phone radio for TYPE_RINGTONE; the first
     * failing check shows a toast and stops.
     */
    private void setAsRingtone(int position, int type) {

        // get path to file and create intent to start service
        if (!isExternalStorageMounted()) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = null;
            // An invalid index leaves the item null and gives the could-not-get-item toast.
            if (playlist.isValidIndex(position)) {
                item = playlist.getItem(position);
            }

            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (item.type.isLiveStream()) {
                // Live streams cannot become ringtones because there is no finite file.
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
            } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                // SetRingtoneService receives the item, the playlist folder and the
                // RingtoneManager type.
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
            }
        }
    }

    /**
     * MEDIA_MOUNTED means external storage is present with read and write access.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts.
     */
    private String getRingtoneTypeName(int type) {

        int resId = -1;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                // Any other type throws; the callers here only pass the three types above.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return getString(resId);
    }

    /**
     * Looks the view up lazily, so it works whenever it is called; nothing happens if the layout
     * has no time view.
     */
    private void setCurrentTimeText(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so the saved title stays current.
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
     * Shows exactly one of play and pause.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing and the service holds this list. Example:
        // another list playing gives showPause false, so play stays visible.
        boolean showPause = playing && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes title, time and buttons from the service, but only while it holds this list.
     */
    private void updateProgressUi() {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            if (audioService.isActive()) {
                // The title is refreshed only after the view reference was cleared, for example by
                // onStop or playTrack, so broadcast titles are not overwritten on every call.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                setCurrentTimeText(pos != -1 ? TimeFormatter.format(pos) : "0:00");

                // keep updating while playing
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Starts the one-second progress loop; progressRunnable keeps re-posting
                    // itself while playback continues.
                    currentTimeView.postDelayed(progressRunnable, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }

            // Buttons follow isPlaying even when the service is not active.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Builds the text shared for a track inside the listening_to string. Example: title Jazz,
     * artist A and year 1999 with no album gives "Jazz (A, 1999)", followed by a space and the uri
     * when hasUrl is true.
     */
    private String buildNowPlayingText(AudioItem track) {

        String nowPlaying = "";

        if (track != null) {
            String title = track.title;
            if (title != null && title.length() > 0) {
                String artist = track.artist;
                String album = track.album;
                String year = track.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // append the available details in parentheses
                if (hasArtist || hasAlbum || hasYear) {
                    // Details in brackets follow a fixed order: artist, album, year; with no
                    // artist the album comes first, and with only a year just the year.
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }
                    title = details + ")";
                }

                // With a URL the uri is appended after a space; the title is never empty at this
                // point.
                if (track.hasUrl()) {
                    nowPlaying = (title.length() > 0 ? title + " " : title) + track.uri;
                } else {
                    nowPlaying = title;
                }
            } else {
                // With no title the uri alone is used; with neither, the inner text is empty.
                String location = track.uri;
                if (location != null && location.length() > 0) {
                    nowPlaying = track.uri;
                }
            }
        }

        // Always wrapped in listening_to, even for an empty inner text.
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Saves the current playlist to PLAYLIST_FILENAME through PlaylistManager.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578018797_1adce8cb14.PlaylistManager.action.SAVE", null, this,
                Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The manager saves the playlist held in its static slot, so this must be set before
        // startService.
        Shoutcastradio_1578018797_1adce8cb14_PlaylistManager.setLastPlaylist(playlist);
        startService(intent);
    }

    /**
     * Inflates the options menu, forces share into the action bar or removes it, and keeps or
     * removes the refresh item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // enable share button
        if (showShareItem) {
            // showShareItem decides whether share appears in the bar or is removed.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            // toggle by removing share menu item
            menu.removeItem(R.id.share);
        }

        // set hidden refresh item and store reference to it
        if (needRefresh) {
            // The reference lets showRefreshItem and hideRefreshItem drive the spinner; a refresh
            // requested before the menu existed is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                showRefreshItem();
            }
        } else {
            // With no refresh item, later show and hide calls only touch progressWhenReady.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Calls the three-argument base variant with false.
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expands the refresh item's action view; if the menu is not built yet, progressWhenReady
     * remembers to do it in onCreateOptionsMenu.
     */
    private void showRefreshItem() {
        boolean progressWhenReady = true;

        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            progressWhenReady = false;
        }

        this.progressWhenReady = progressWhenReady;
    }

    /**
     * Collapses the refresh item and clears the deferred request.
     */
    private void hideRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        progressWhenReady = false;
    }

    /**
     * Handles the toolbar menu; items not marked handled go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        // This entry only shows a no-current-track toast.
        if (id == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;

        } else if (id == R.id.refresh) {
            // Saves scroll position first, since expandPlaylist reloads the list and
            // refreshPlaylistView restores the saved row.
            saveListState();
            expandPlaylist();
            getAnalyticsEvent();
            getActivityTitleForAnalytics();
            handled = true;

        } else if (id == R.id.share) {
            String nowPlaying = "";
            // An active service supplies its now-playing text, unless empty or the no-track
            // string, plus the current item's uri; this can describe a track from another
            // playlist.
            if (audioService != null && audioService.isActive()) {
                String playingString = audioService.getNowPlayingText();
                if (playingString != null
                        && playingString.length() > 0
                        && !playingString.equals(getString(R.string.no_track))) {

                    // add track title to about line
                    nowPlaying = getString(R.string.listening_to, playingString);
                }

                // The uri is added after a space when text is present, or stands alone otherwise.
                AudioItem currentTrack = audioService.getCurrentItem();
                if (currentTrack != null && currentTrack.hasUrl()) {

                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += currentTrack.uri;
                }
            } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                // Otherwise the playlist's current item is described through buildNowPlayingText.
                nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
            }

            // use default text if nothing playing
            if (nowPlaying.length() == 0) {
                // With nothing better, the app name fills listening_to.
                nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appId));
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
            // ACTION_SEND with text/plain lets the user pick the receiving app.
            startActivity(intent);

            handled = true;

        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);

        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);

        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }

        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }

        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }

        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds the two managed dialogs; Activity caches each one by id until removeDialog is called.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ID_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialogInterface, int i) {
                                // OK and cancel both clear showingTrackInfo, so the dialog is not
                                // restored after recreation.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public final void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            // Indeterminate progress shown while a lookup task runs.
            case DIALOG_ID_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        // stop loading track info
                        if (currentTask != null) {
                            // Cancelling stops the task, forgets the item and removes the dialog,
                            // so the next request builds a fresh one.
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The info branch fills the dialog from the stored trackInfo strings; the progress branch
     * starts the lookup for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_ID_TRACK_INFO) {
            // Each section below follows one rule: heading, divider and text are shown only when
            // its string is non-empty, and otherwise all three are GONE.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                // artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist section.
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

                // album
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

                // year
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

                // shoutcast stats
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

                // description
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

                        // restore the scroll position
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // The scroll is restored after layout through post, since scrollTo before
                        // layout has nothing to scroll.
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {

                                @Override
                                public final void run() {
                                    // trackInfoScrollY comes from saved state or 0 for a new
                                    // lookup.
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
        } else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
            // Chooses the lookup by item kind: live streams fetch stream statistics, assets are
            // read from the APK, and anything else is fetched by URI through HtmlInfoTask.
            final AudioItem item = pendingItem;
            if (item != null) {
                // For live streams a uri that failed last time is not fetched again; it gets empty
                // stats straight away.
                if (item.type.isLiveStream()) {
                    // isNewHtml is false when this uri equals lastBadHtml.
                    if (isNewHtml(item.uri)) {
                        pendingItem = item;
                        StreamInfoTask statsTask = new StreamInfoTask(new StreamInfoTask.Listener() {

                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                // A null result, including a failure passed on by onStatsFailed,
                                // records the uri as bad before the dialog is filled.
                                if (stats == null) {
                                    lastBadHtml = item.uri;
                                }
                                onTrackInfoLoaded(item, stats);
                            }

                            @Override
                            public void onStatsFailed(String url) {
                                // Failure follows the same path as a null result.
                                onStatsLoaded(null);
                            }
                        });
                        currentTask = statsTask;
                        statsTask.execute(new String[]{item.uri});
                        return;
                    }

                    // Known-bad stream: show what the item itself has, with empty statistics.
                    onTrackInfoLoaded(item, ShoutcastStats.empty());
                    return;
                }

                pendingItem = item;
                // Shared by the asset and URI tasks; the callback clears the task and pending
                // item, then posts the dialog swap to the main-thread handler.
                TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {

                    @Override
                    public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                        currentTask = null;
                        pendingItem = null;

                        // The handler belongs to the main thread, so removeDialog and showDialog
                        // run there.
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);

                                    // An empty title from the lookup falls back to the item's own
                                    // title; the statistics field is cleared.
                                    trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackInfoArtist = artist;
                                    trackInfoAlbum = album;
                                    trackInfoYear = year;
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = item.description;
                                    trackInfoScrollY = 0;

                                    showingTrackInfo = true;
                                    showDialog(DIALOG_ID_TRACK_INFO);
                                }
                            });
                        }
                    }
                };

                // Asset items are opened with getAssets().openFd, relative to the playlist folder.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(listener);
                    currentTask = assetTask;
                    try {
                        String location = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Example: folder "audio" and uri "a.mp3" give "audio/a.mp3"; a null or
                        // empty folder uses "a.mp3" alone.
                        String path = folder != null && !"".equals(folder) ? folder + "/" + location : location;
                        // openFd can throw before the task runs, which the catch below handles.
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException e) {
                        // If the asset cannot be opened, the dialog still opens with the item's
                        // title and description.
                        e.printStackTrace();
                        currentTask = null;
                        pendingItem = null;

                        // show what we know about the track
                        if (handler != null) {
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                                    setTrackInfo(item, null);
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_ID_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }

                // All remaining items are looked up by uri.
                HtmlInfoTask urlTask = new HtmlInfoTask(listener);
                currentTask = urlTask;
                urlTask.execute(new String[]{item.uri});
                return;
            }

            // With no pending item, for example after it was dropped in onDestroy, the progress
            // dialog is simply removed.
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        removeDialog(DIALOG_ID_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Saves the lookup and dialog state, title and menu flags under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when a lookup is running; onCreate treats its presence as a lookup in
        // progress.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is captured only while the info dialog is open.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Text shown by the info dialog, filled by the lookup callbacks or setTrackInfo and kept
     * across recreation through the saved state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up; null when no lookup is running.
     */
    AudioItem pendingItem;
    /**
     * The running lookup task, cancelled by the progress dialog's cancel listener and in
     * onDestroy.
     */
    TrackInfoTask currentTask;
    /**
     * Last live-stream uri whose stats lookup gave nothing; volatile, so a write from another
     * thread is seen by the next isNewHtml check.
     */
    volatile String lastBadHtml;

    /**
     * True for any non-null uri other than the last bad one; while lastBadHtml is null, every
     * non-null uri counts as new.
     */
    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Needs the bound cache service to resolve the path; null or empty names give false.
     */
    private boolean cachedFileExists(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * Points the service at a freshly loaded playlist while keeping its current track. The caller
     * has already stored loadedPlaylist in the playlist field.
     */
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        if (audioService != null && loadedPlaylist != null) {

            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a different object, the lists must be isSameAs before
                // anything is copied.
                if (servicePlaylist != playlist) {

                    // only attempt to sync if both playlists are the same
                    if (!servicePlaylist.isSameAs(loadedPlaylist)) {
                        return;
                    }

                    // make sure we're still pointing at the same song in the new playlist
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // If the service's index still points at its current item, that index is
                    // reused; otherwise the current item is searched for in the loaded list, first
                    // as an item and then by uri.
                    if (trackIndex == -1 || !AudioItem.areSame(
                            servicePlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {

                        // Example: the service index is -1 but its current item sits at row 2 of
                        // the loaded list, so trackIndex becomes 2; if it is not found, -1 leaves
                        // the loaded index unchanged.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            trackIndex = loadedPlaylist.indexOf(currentTrack);
                            if (trackIndex == -1) {
                                trackIndex = loadedPlaylist.indexOf(currentTrack.uri);
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }

                    // An invalid index, -1 included, is skipped, so the loaded list keeps its own
                    // current index.
                    if (loadedPlaylist.isValidIndex(trackIndex)) {
                        loadedPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The playback state is copied so the loaded list reports what the service is
                // doing.
                loadedPlaylist.playerState = audioService.getState();
            }

            // point service playlist at our currently loaded playlist
            audioService.setPlaylist(loadedPlaylist);
            // Every path that reaches setPlaylist here also writes the player type.
            audioService.playerType = DEFAULT_PLAYER_TYPE;
        }
    }

    /**
     * Background pass that reconciles cache flags for every playlist item with the files on disk
     * and, when AudioService is bound, with what is playing.
     */
    final class PlaylistCacheTask extends AsyncTask {

        /**
         * Set by the cache connection before execute; every field access goes through it.
         */
        Shoutcastradio_1578018797_1adce8cb14 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            // Becomes true when any flag changed, so onPostExecute knows to redraw.
            boolean updated = false;

            // Without a playlist or a bound cache service there is nothing to reconcile, and false
            // is returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCacheEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {

                    // make sure we don't lose the currently playing audio item
                    boolean isPlaylistPlaying = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // When the service is not playing this list, a placeholder item is compared
                    // instead, so no row counts as playing.
                    AudioItem playingItem = isPlaylistPlaying
                            ? activity.audioService.getCurrentItem()
                            : AudioItem.empty();

                    int count = activity.playlist.size();
                    // isCancelled is checked before each item, so onStop's cancel ends the pass
                    // early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String location = track.uri;
                            boolean trackPlaying = track.isSameAs(playingItem);

                            // Only items the cache service reports as downloaded have their lock
                            // and status flags checked.
                            if (activity.audioCacheService.isDownloaded(location)) {

                                // track exists in cache, reset state if needed
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(location);
                                // A locked item whose file is gone, or whose caching is switched
                                // off, is unlocked. A DOWNLOADED unlocked item is locked when the
                                // file exists and reset to NONE when it does not.
                                if (cacheItem.locked) {

                                    // clear the downloaded flag if the file is no longer available
                                    if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setLocked(location, false);
                                        updated = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {

                                    // set state of downloaded items
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        // Locking marks a downloaded file as present on disk.
                                        activity.audioCacheService.setLocked(location, true);
                                    } else {
                                        activity.audioCacheService.setStatus(location, CacheItem.CacheState.NONE);
                                    }

                                    updated = true;
                                }

                                // get current state
                                CacheItem.CacheState state = cacheItem.state;

                                // start downloads of queued items
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    // Queued items start downloading only when auto-download is on
                                    // and the track is downloadable and not live. A PLAYING or
                                    // STREAMING flag on a track that is not the service's current
                                    // item of this list is reset to STOPPED in the branch below.
                                    if (track.isDownloadable() && !track.type.isLiveStream()) {
                                        activity.audioCacheService.downloadFile(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isPlaylistPlaying || !trackPlaying)) {
                                    // set state of streaming tracks that are no longer playing
                                    activity.audioCacheService.setStatus(location, CacheItem.CacheState.STOPPED);
                                    updated = true;
                                }
                            }

                            // set state of currently playing item
                            if (isPlaylistPlaying && trackPlaying) {

                                // The current item's flag follows the service: STREAMING or
                                // PLAYING while playing, PAUSED while paused; stopped leaves it as
                                // it was.
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(location, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(location, CacheItem.CacheState.PLAYING);
                                    }
                                    updated = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(location, CacheItem.CacheState.PAUSED);
                                    updated = true;
                                }
                            }

                        }
                    }
                } else {

                    // No audio service: only lock flags are reconciled; playing states are left
                    // alone.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String location = track.uri;

                            if (activity.audioCacheService.isDownloaded(location)) {

                                // track exists in cache, reset state if needed
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(location);
                                // A locked item with its file still present needs no change, so
                                // the loop continues without marking an update.
                                if (cacheItem.locked) {

                                    // Unlike the branch above, caching enabled and the file
                                    // present together keep the lock.
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }

                                    activity.audioCacheService.setLocked(location, false);
                                } else {

                                    // Unlocked items in any state other than DOWNLOADED are
                                    // skipped.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }

                                    // set state of downloaded items
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setLocked(location, true);
                                    } else {
                                        activity.audioCacheService.setStatus(location, CacheItem.CacheState.NONE);
                                    }
                                }

                                // Every change in this branch, unlock, lock or reset to NONE,
                                // marks the list as updated.
                                updated = true;
                            }
                        }
                    }
                }
            }

            // Boxed to Boolean by the raw AsyncTask, then unboxed in onPostExecute.
            return updated;
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Runs on the main thread; redraws rows only when the pass finished, was not cancelled and
         * changed something.
         */
        @Override
        protected final void onPostExecute(Object obj) {
            // The cast relies on doInBackground always returning a Boolean.
            Boolean updated = (Boolean) obj;

            // recyclerView is checked since the pass can finish after views are gone.
            if (!isCancelled() && updated && activity.recyclerView != null) {

                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    /**
     * Cancelled and cleared in onStop; a new task starts on each cache service connect.
     */
    private PlaylistCacheTask cacheTask;
    /**
     * Root view of the info dialog; null until that dialog is first created.
     */
    private View trackInfoView;
    /**
     * True while the info dialog should be visible; saved so a recreated activity knows it was
     * open.
     */
    boolean showingTrackInfo;
    /**
     * The list shown in the RecyclerView, replaced by the manager broadcasts and by
     * onServiceConnected when the service's copy is adopted.
     */
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private TrackInfoLoader trackInfoLoader;
    /**
     * Created with the activity on the main thread; lookup callbacks post dialog changes through
     * it.
     */
    private final Handler handler = new Handler();
    /**
     * Set in onCreate; used for every register and unregister call.
     */
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered in onStart, unregistered and nulled in onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Finishes a stream lookup: clears the task and pending item, then on the main thread swaps
     * the progress dialog for the filled info dialog.
     */
    private void onTrackInfoLoaded(final AudioItem audioItem, final ShoutcastStats shoutcastStats) {
        currentTask = null;
        pendingItem = null;

        // The handler is final and set at construction, so the null check is always passed.
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(DIALOG_ID_GETTING_TRACK_INFO);

                    // populate track info strings
                    setTrackInfo(audioItem, shoutcastStats);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);

                    isNewHtml(audioItem.uri);
                }
            });
        }
    }

    /**
     * Fills the info strings for a stream: the title plus the stream song title when the
     * statistics have one, a block of listener and bitrate lines, and the item description;
     * artist, album and year are cleared.
     */
    private void setTrackInfo(AudioItem audioItem, ShoutcastStats stats) {
        String shoutcast;

        // Statistics are used only when non-null and not the same object as
        // ShoutcastStats.empty(); that is a reference check, not a content check.
        if (stats != null && stats != ShoutcastStats.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            // set title to audio item title then stream title, if available
            if (stats.getSongTitle().length() > 0) {
                // Example: item title "Station" and song title "Song" give "Station", a blank
                // line, then "Song", using the platform line separator.
                trackInfoTitle = audioItem.title + lineSeparator + lineSeparator + stats.getSongTitle();
            } else {
                trackInfoTitle = audioItem.title;
            }

            // format stats for display
            shoutcast = getString(stats.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + lineSeparator
                    + getString(R.string.metadata_current_listeners,
                    stats.currentListeners,
                    stats.uniqueListeners) + lineSeparator
                    + getString(R.string.metadata_peak_listeners, stats.peakListeners) + lineSeparator
                    + getString(R.string.metadata_max_listeners, stats.maxListeners) + lineSeparator
                    + getString(R.string.metadata_bitrate, stats.bitrate);
        } else {
            // Without statistics only the item title and description are shown.
            trackInfoTitle = audioItem.title;
            shoutcast = "";
        }

        trackInfoShoutcast = shoutcast;
        // Stream items have no artist, album or year, so those sections are hidden in the dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }
}
