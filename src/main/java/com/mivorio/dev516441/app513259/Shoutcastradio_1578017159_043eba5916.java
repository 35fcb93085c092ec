/*
 * Runs a radio-station list screen: it builds or loads a playlist, shows it in a RecyclerView, and
 * drives playback through a bound AudioService while a bound AudioCacheService tracks downloaded
 * files. Playlists come either straight from resource arrays or from the PlaylistManager service,
 * whose results arrive as local broadcasts and replace the shared playlist field. Player state
 * flows back the same way: AudioServiceReceiver updates the title, time text, seek bar, play/pause
 * buttons and a blink timer, but only while the activity's playlist is the one the service holds.
 * onStart binds both services and registers the three receivers, and onStop undoes all of that, so
 * the service fields are only usable between those calls. Context-menu group ids act as action
 * codes for per-track actions such as share, track info, setting a sound, download and playback
 * control.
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

import java.io.File;
import java.io.IOException;

public class Shoutcastradio_1578017159_043eba5916 extends MivorioActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Set to true here and never read by any method in this class.
     */
    private static boolean defaultEnabled = true;
    /**
     * Shared by every instance; isParentReachable asks it whether the parent screen can be
     * reached, using the "material" key.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    /**
     * Null until playerConnection connects, and cleared again in onDestroy, so every use below
     * checks it for null first.
     */
    private AudioService audioService;
    private boolean serviceBound;
    /**
     * Set before a bind is started and cleared in onStop. This keeps onStart from binding a second
     * time while a bind is still in progress.
     */
    private boolean bindRequested;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private LocalBroadcastManager localBroadcast;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private TextView trackTitleView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The playlist this screen shows. playerConnection may swap it for the service's own equal
     * playlist, so both end up sharing one object.
     */
    private Playlist playlist;
    /**
     * The last text passed to setTrackTitle. It is saved across recreation and compared with the
     * no_track string to decide whether a stop should blank the title.
     */
    private String statusText;
    /**
     * Set-as-sound request waiting on a permission: 1 ringtone, 2 notification, 3 alarm. Both
     * pending fields return to -1 whenever the request finishes or is abandoned.
     */
    private int pendingType = -1;
    private int pendingPosition = -1;
    /**
     * Track index taken from the AutoPlayTrack extra on a fresh start. -1 means none; it is
     * consumed by refreshList or playerConnection, whichever has both playlist and service first.
     */
    private int autoPlayTrack = -1;
    /**
     * True on a fresh start that did not come from a notification. It asks for track 0 to play if
     * no explicit autoPlayTrack was given.
     */
    private boolean autoPlayPending;
    /**
     * Records that a refresh spinner was asked for before the options menu existed, so
     * onCreateOptionsMenu can start it once refreshItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * When true the refresh menu item is kept; when false onCreateOptionsMenu removes it.
     */
    private boolean needRefresh;
    private MenuItem refreshItem;
    private boolean retaining;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    int defaultColor = -1;
    /**
     * Whether the playlist's resource arrays need expanding through PlaylistManager. It decides
     * between loading through the manager and building the playlist directly, and whether onStop
     * saves the playlist.
     */
    private boolean expandable;
    private int themeColor = -536870913;
    private int themeAccent = -536870913;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True while the track-info dialog is open. onSaveInstanceState uses it to decide whether to
     * capture scrollY, and onCreate uses it to pick the playlist load age.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    int scrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    private TrackInfoLoader trackInfoLoader;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream whose stats lookup came back null. A repeated info request for
     * that same uri skips the network and shows empty stats.
     */
    volatile String lastBadHtml;
    private CacheSyncTask cacheSyncTask;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Applies playback broadcasts from AudioService to the controls. Every action is ignored
     * unless isPlaylistActive, so another screen's playback cannot change this screen's title or
     * buttons.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlaylistActive()) {
                return;
            }

            if ("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.STATE");
                intent.getIntExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 0);
                // valueOf needs the STATE extra to be an exact constant name; a missing or unknown
                // name throws before any view is touched.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    case Preparing:
                        if (audioService != null) {
                            String title = audioService.getNowPlayingText();
                            setTrackTitle(title);
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setTimeText("0:00");
                        break;
                    case Playing:
                        updateControls();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlink();
                        break;
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        resetBlink();
                        // Clears the title when playback stops, unless it already shows the
                        // no_track text, so a stopped player leaves either that placeholder or a
                        // blank line.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Redrawn after each state change so rows can reflect the new state of the current
                // track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED".equals(action)) {
                // The same SEEK_POSITION value drives the seek bar, when one was found, and the
                // time text; TimeFormatter turns it into a clock string.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev516441.app513259.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track string. A real text is blanked
                // while the service is stopped, unless the title already shows no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev516441.app513259.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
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
            if ("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies PlaylistManager results. A loaded or expanded playlist replaces the field, has its
     * repeat mode forced to OFF, keeps the current shuffle mode and is handed to the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because it asks whether the
                // service holds no playlist or one equal to the old playlist.
                final boolean synced = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                // Read while the old playlist is still in the field, so the new playlist inherits
                // the shuffle mode the user had.
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist managerPlaylist = Shoutcastradio_1578017159_043eba5916_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncPlaylist(playlist);
                    refreshList();
                    // Only a loaded playlist is saved here. An expanded one is saved by the
                    // manager itself, because requestPlaylistExpand asks it to save after
                    // expanding.
                    savePlaylist();
                    if (synced) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                    updateControls();
                    if (audioService != null && isPlaylistActive() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlink();
                    }
                }
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When nothing could be loaded, the resource arrays are expanded from scratch;
                // that result comes back as PLAYLIST_EXPANDED or ERROR.
                requestPlaylistExpand();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean synced = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist));
                Playlist.RepeatMode repeat = Playlist.RepeatMode.OFF;
                Playlist.ShuffleMode shuffle = getShuffleMode();
                Playlist managerPlaylist = Shoutcastradio_1578017159_043eba5916_PlaylistManager.getCurrentPlaylist();
                if (managerPlaylist != null) {
                    playlist = managerPlaylist;
                    playlist.repeatMode = repeat;
                    playlist.shuffleMode = shuffle;
                    syncPlaylist(playlist);
                    refreshList();
                    if (synced) {
                        audioService.setPlaylist(playlist);
                        audioService.playerType = 3;
                    }
                }
                // Stops the refresh spinner even when the manager returned no playlist, so the
                // spinner always stops when an expansion ends.
                endRefresh();
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf needs the STATUS extra to be an exact PlaylistStatus name. Only
                    // ERROR_EXPANDING has an effect: it stops the refresh spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING:
                            endRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Brings the cache service's per-file records in line with the playlist and player, away from
     * the main thread. It returns whether anything changed, and onPostExecute redraws the list
     * only in that case.
     */
    final class CacheSyncTask extends AsyncTask {
        Shoutcastradio_1578017159_043eba5916 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean didUpdate = false;

            // Work happens only when both a playlist and a bound cache service are present;
            // otherwise nothing changes and false is returned.
            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cleanupEnabled = CacheSettings.isCacheEnabled();
                boolean downloadEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean playlistMatch = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    // The playing track only counts if the service is on this same playlist;
                    // otherwise AudioItem.empty() stands in, so no row matches as current.
                    AudioItem currentTrack = playlistMatch ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    String trackFile;
                    CacheItem cacheItem;
                    boolean isMatch;
                    final int count = activity.playlist.size();
                    // The isCancelled check on each pass lets onStop's cancel end the loop early.
                    for (int ix = 0; ix < count && !isCancelled(); ix++) {
                        AudioItem item = activity.playlist.getItem(ix);
                        if (item == null) {
                            continue;
                        }
                        trackFile = item.uri;
                        isMatch = item.isSameAs(currentTrack);
                        if (activity.audioCacheService.isDownloaded(trackFile)) {
                            cacheItem = activity.audioCacheService.getCacheItem(trackFile);
                            // A locked entry is unlocked when cleanup is off or its local file is
                            // gone. An unlocked DOWNLOADED entry is locked when cleanup is on and
                            // its file exists, and otherwise reset to NONE.
                            if (cacheItem.locked) {
                                if (!cleanupEnabled || !isCachedFile(activity, cacheItem.fileName)) {
                                    activity.audioCacheService.setLocked(trackFile, false);
                                    didUpdate = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cleanupEnabled && isCachedFile(activity, cacheItem.fileName)) {
                                    activity.audioCacheService.setLocked(trackFile, true);
                                } else {
                                    activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.NONE);
                                }
                                didUpdate = true;
                            }
                            // This reads the state captured in cacheItem before the setStatus
                            // calls above. A QUEUED file starts downloading only when
                            // auto-download is on and the item is downloadable and not a live
                            // stream.
                            CacheItem.CacheState state = cacheItem.state;
                            if (downloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.downloadFile(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                if (!playlistMatch || !isMatch) {
                                    activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.STOPPED);
                                    didUpdate = true;
                                }
                            }
                        }
                        // The current track's row takes STREAMING or PLAYING while the player runs
                        // and PAUSED while it is paused; a stopped player leaves the row
                        // unchanged.
                        if (playlistMatch && isMatch) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.PLAYING);
                                }
                                didUpdate = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.PAUSED);
                                didUpdate = true;
                            }
                        }
                    }
                } else {
                    // With no player bound, only the lock and DOWNLOADED reconciliation runs; play
                    // states are left alone.
                    String trackFile;
                    CacheItem cacheItem;
                    final int count = activity.playlist.size();
                    for (int ix = 0; ix < count && !isCancelled(); ix++) {
                        AudioItem item = activity.playlist.getItem(ix);
                        if (item == null) {
                            continue;
                        }
                        trackFile = item.uri;
                        if (activity.audioCacheService.isDownloaded(trackFile)) {
                            cacheItem = activity.audioCacheService.getCacheItem(trackFile);
                            if (cacheItem.locked) {
                                if (!cleanupEnabled || !isCachedFile(activity, cacheItem.fileName)) {
                                    activity.audioCacheService.setLocked(trackFile, false);
                                    didUpdate = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                if (cleanupEnabled && isCachedFile(activity, cacheItem.fileName)) {
                                    activity.audioCacheService.setLocked(trackFile, true);
                                } else {
                                    activity.audioCacheService.setStatus(trackFile, CacheItem.CacheState.NONE);
                                }
                                didUpdate = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return didUpdate;
        }

        @Override
        protected final void onPostExecute(Object result) {
            // doInBackground returns a Boolean, so this cast unboxes true or false. A cancelled
            // task or a missing RecyclerView skips the redraw.
            Boolean updated = (Boolean) result;
            if (!isCancelled() && updated && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Builds the share text for a track. Example: title "Song", album "A", no artist, year "1999"
     * gives "Song (A, 1999)", plus a space and the uri when hasUrl is true. A title-less item
     * falls back to its uri, and the result is passed through the listening_to string.
     */
    private String buildNowPlaying(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            if (item.title != null && item.title.length() > 0) {
                String trackTitle = item.title;
                String albumName = item.album;
                String artistName = item.artist;
                String shoutcastTitle = item.year;
                boolean hasAlbum = albumName != null && albumName.length() > 0;
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasShoutcast = shoutcastTitle != null && shoutcastTitle.length() > 0;
                // The parenthesised part lists, in order, whichever of album, artist and year are
                // non-empty, joined by ", ". Nothing is added when all three are empty.
                if (hasAlbum || hasArtist || hasShoutcast) {
                    trackTitle += " (";
                    if (hasAlbum) {
                        trackTitle += albumName;
                        if (hasArtist) {
                            trackTitle += ", " + artistName;
                        }
                        if (hasShoutcast) {
                            trackTitle += ", " + shoutcastTitle;
                        }
                    } else if (hasArtist) {
                        trackTitle += artistName;
                        if (hasShoutcast) {
                            trackTitle += ", " + shoutcastTitle;
                        }
                    } else if (hasShoutcast) {
                        trackTitle += shoutcastTitle;
                    }
                    trackTitle += ")";
                }
                if (item.hasUrl()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.uri;
                }
                nowPlaying = trackTitle;
            } else {
                if (item.uri != null && item.uri.length() > 0) {
                    nowPlaying = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Puts the current playlist in PlaylistManager's static slot, then starts the SAVE action,
     * which writes it under the same file name that LOAD and EXPAND use.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.SAVE", null, this, Shoutcastradio_1578017159_043eba5916_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017159_043eba5916_playlist.json");
        Shoutcastradio_1578017159_043eba5916_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the new playlist to the service, keeping the track the service is on as current.
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist sessionPlaylist = audioService.getPlaylist();
            if (sessionPlaylist != null) {
                Playlist.prepare();
                // A service that holds a different object than this screen's playlist passes its
                // current track on only when the new playlist matches its own; if it does not
                // match, the method returns before setPlaylist.
                if (sessionPlaylist != playlist) {
                    if (!sessionPlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = sessionPlaylist.getCurrentIndex();
                    // When the service's index is -1 or no longer points at the item it is
                    // playing, the new playlist is searched first for an equal item and then for
                    // the same uri; -1 remains if neither is found.
                    if (index == -1 || !AudioItem.areSame(sessionPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOf(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is out of range, including -1, leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the live player state onto the playlist, so saveListState later records
                // the real state and not a stale one.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playerType = 3;
        }
    }

    /**
     * Static and given the activity, so CacheSyncTask can call it from its background thread. It
     * maps a cache file name to its local path and checks that the file exists; it returns false
     * when there is no cache service or the name is null or empty.
     */
    static boolean isCachedFile(Shoutcastradio_1578017159_043eba5916 activity, String path) {
        boolean cached = false;
        if (activity.audioCacheService != null) {
            if (path != null && path.length() > 0) {
                String localPath = activity.audioCacheService.getFilePath(path);
                cached = new File(localPath).exists();
            }
        }
        return cached;
    }

    private boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        final int resId;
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Needed when the system write-settings permission is missing. OK opens the settings screen
     * for this package with request code 50, and onActivityResult then retries setAsSound with the
     * stored type and position. Cancel, or dismissing the dialog, drops the pending request.
     */
    private void requestWriteSettings(final int type, final int position) {
        pendingType = type;
        pendingPosition = position;
        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlgInterface, int result) {
                        switch (result) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.mivorio.dev516441.app513259"));
                                startActivityForResult(intent, 50);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dlgInterface) {
                        pendingType = -1;
                        pendingPosition = -1;
                    }
                });
    }

    /**
     * Types 1, 2 and 3 select ringtone, notification and alarm. Without the storage permission the
     * type itself is used as the permission request code, so onRequestPermissionsResult can tell
     * which sound to set; for example, type 2 comes back as case 2 and sets a notification sound.
     */
    private void setAsSound(final int type, final int position) {
        pendingType = type;
        pendingPosition = position;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial, a rationale dialog comes first; its OK button asks again
            // using pendingType as the request code.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                showConfirmDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlgInterface, int result) {
                                switch (result) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Shoutcastradio_1578017159_043eba5916.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dlgInterface) {
                                pendingType = -1;
                                pendingPosition = -1;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            switch (type) {
                case 1:
                    startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            // On the direct path the work has already been started, so the pending request is
            // cleared at once.
            pendingType = -1;
            pendingPosition = -1;
        }
    }

    /**
     * Checks run in order: storage mounted, a playlist present, a valid index with an item, not a
     * live stream, and the phone check for ringtones. The first failed check shows a toast and
     * stops; otherwise SetRingtoneService gets the item, the playlist folder and the type.
     */
    private void startSetRingtone(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Ringtones are refused when isNonPhoneDevice returns false, which happens
                    // only when a TelephonyManager exists and reports PHONE_TYPE_NONE.
                    if (!isNonPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private final Handler handler = new Handler();

    /**
     * Reuses one Toast object and only replaces its text, so quick repeated toggles update a
     * single toast. Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the BUTTON_POSITIVE and
     * BUTTON_NEGATIVE codes. Dismissing by back or by touching outside goes to cancelListener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, confirmListener).setNegativeButton(android.R.string.cancel, confirmListener).setOnCancelListener(cancelListener)
                .create().show();
    }

    /**
     * Fills the fields the track-info dialog reads. With stats, the song title goes two line
     * breaks below the item title, and trackShoutcast holds five lines: online or offline from
     * status, current and unique listeners, peak, max and bitrate. The artist, album and year
     * fields are always cleared for streams.
     */
    private void applyTrackInfo(AudioItem item, ShoutcastStats stats) {
        // This is an identity comparison with the shared empty() object, so only that instance or
        // null falls through to the plain-title branch.
        if (stats != null && stats != ShoutcastStats.empty()) {
            String crlf = System.getProperty("line.separator");
            String title = stats.getSongTitle();
            if (title.length() > 0) {
                trackTitle = item.title + crlf + crlf + title;
            } else {
                trackTitle = item.title;
            }
            trackShoutcast = (stats.status != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + crlf +
                    getString(R.string.metadata_current_listeners, stats.currentListeners, stats.uniqueListeners) + crlf +
                    getString(R.string.metadata_peak_listeners, stats.peakListeners) + crlf +
                    getString(R.string.metadata_max_listeners, stats.maxListeners) + crlf +
                    getString(R.string.metadata_bitrate, stats.bitrate);
        } else {
            trackTitle = item.title;
            trackShoutcast = "";
        }
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.description;
    }

    /**
     * Clears the in-flight task and item at once, then posts the dialog swap to the handler. A
     * task callback can therefore end the lookup from any thread while removeDialog and showDialog
     * run on the handler's thread.
     */
    private void showTrackInfo(final AudioItem item, final ShoutcastStats stats) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GET_TRACK_INFO);
                    applyTrackInfo(item, stats);
                    scrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Returns true when no TelephonyManager is available or the reported phone type is anything
     * other than PHONE_TYPE_NONE.
     */
    private boolean isNonPhoneDevice() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The refresh spinner is the refresh item's expanded action view. If the menu is not built
     * yet, the request is kept in startProgressWhenReady and started by onCreateOptionsMenu.
     */
    private void beginRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears startProgressWhenReady, so a spinner that was deferred will not start after the
     * work it stood for has ended.
     */
    private void endRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * -1 means no explicit color: the text color of the toolbar theme is used instead, when that
     * theme attribute resolves. The accent is derived from that color, and the color tints the
     * play, pause and stop icons and the title and time texts.
     */
    private void applyTheme(int toolbarAccent) {
        if (toolbarAccent == -1) {
            int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            themeColor = toolbarAccent;
        }
        themeAccent = themeColor;
        int toolbarTheme = ThemeUtils.resolveAttr(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            themeAccent = ThemeUtils.getAccentColor(ThemeUtils.getThemedContext(this, toolbarTheme), themeColor);
        }
        ImageView image = (ImageView) findViewById(com.mivorio.dev516441.app513259.R.id.play);
        if (image != null) {
            image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        image = (ImageView) findViewById(com.mivorio.dev516441.app513259.R.id.pause);
        if (image != null) {
            image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(com.mivorio.dev516441.app513259.R.id.track_title);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        textView = (TextView) findViewById(com.mivorio.dev516441.app513259.R.id.time_current);
        if (textView != null) {
            textView.setTextColor(themeColor);
        }
        image = (ImageView) findViewById(com.mivorio.dev516441.app513259.R.id.stop);
        if (image != null) {
            image.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Seeds PlaylistManager's current playlist with a fresh expander build carrying this screen's
     * key, id and modes. It then asks the manager to expand the four resource arrays and save the
     * result, and shows the refresh spinner; the outcome arrives as PLAYLIST_EXPANDED or ERROR.
     */
    private void requestPlaylistExpand() {
        Intent intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.EXPAND", null, getApplicationContext(), Shoutcastradio_1578017159_043eba5916_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.key = "Shoutcastradio_1578017159_043eba5916/radio_playlist_3";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = Playlist.RepeatMode.OFF;
        expander.id = getClass().getName();
        Shoutcastradio_1578017159_043eba5916_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
                com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_files);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
                com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_titles);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_descriptions);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_types);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017159_043eba5916_playlist.json");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        beginRefresh();
    }

    /**
     * Named preference file shared under the AudioActivity name, holding the PLAYLIST_MODE and
     * REPEAT_MODE keys. The list position goes to getPreferences instead, which is private to this
     * activity.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.mivorio.dev516441.app513259.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Precedence: the playlist's mode, then the service's mode, then SEQUENTIAL when neither
     * object exists.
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
     * Creates the adapter on first use and after that only swaps its playlist, then restores the
     * saved scroll position. With both a playlist and a service present, it consumes any pending
     * auto-play the same way playerConnection does.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, com.mivorio.dev516441.app513259.R.layout.audio_list_row_shoutcastradio_1578017159_043eba5916));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreScroll();
        if (playlist != null && audioService != null) {
            boolean isCurrentPlaylist;
            // Example: autoPlayTrack 4 with the service stopped plays track 4. With the service
            // paused on this same playlist nothing plays, yet both flags are still cleared.
            if (autoPlayTrack >= 0) {
                isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            } else {
                if (autoPlayPending) {
                    isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                        playTrack(0);
                    }
                    autoPlayPending = false;
                }
            }
        }
    }

    /**
     * Scrolls to the index saveListState stored, or to 0 on first run.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, along with the
     * playlist's player state and current index. commit writes synchronously, so the values are on
     * disk before onPause returns.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int visiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (visiblePosition == RecyclerView.NO_POSITION) {
                visiblePosition = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", visiblePosition);
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playerState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    /**
     * Sets the mode on both this screen's playlist and the service's, which may be the same
     * object, persists it under PLAYLIST_MODE and shows the toast if there is text.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
        }
        Playlist sessionPlaylist = null;
        if (audioService != null) {
            sessionPlaylist = audioService.getPlaylist();
        }
        if (sessionPlaylist != null) {
            sessionPlaylist.shuffleMode = shuffleMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", shuffleMode.name());
                ed.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The service receives the mode through setRepeatMode rather than a field write. The mode is
     * also stored on the playlist and persisted under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
                ed.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private static String getEventName() {
        String eventType = "Radio";
        return eventType.toLowerCase() + "_event";
    }

    /**
     * Ids for the showDialog and onCreateDialog pair: the finished info dialog and the progress
     * dialog shown while it loads.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

    /**
     * On connect it takes the service from the binder's reference, refreshes the controls and
     * reconciles playlists. An empty session gets this screen's playlist, and an equal session's
     * playlist replaces this screen's, so both share one object that the adapter then shows.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The binder holds a reference that can yield null, so the code that follows checks
            // audioService before each use.
            audioService = (AudioService) (binder.serviceRef.get());
            serviceBound = true;
            updateControls();
            if (audioService != null && isPlaylistActive()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    startBlink();
                }
            }
            if (playlist != null && audioService != null) {
                Playlist sessionPlaylist = audioService.getPlaylist();
                if (sessionPlaylist == null || sessionPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                } else if (playlist.isSameAs(sessionPlaylist)) {
                    playlist = sessionPlaylist;
                    audioService.playerType = 3;
                    audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sessionPlaylist);
                    }
                }
                // As in refreshList, a pending auto-play here starts only when the service is
                // stopped, or paused on another playlist. The explicit track wins over the track-0
                // default, and both flags are cleared so it fires once.
                boolean mayPlay = audioService.isStopped() || (audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist()));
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
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * After connecting, it points the cache service at the shared audio_cache.dat, folds this
     * screen's own cache file into it, then starts a CacheSyncTask to reconcile playlist rows;
     * onStop cancels that task.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) (binder.serviceRef.get());
            cacheBound = true;
            audioCacheService.selectFile("audio_cache.dat");
            audioCacheService.mergeAndDelete("Shoutcastradio_1578017159_043eba5916_cache.dat");
            cacheSyncTask = new CacheSyncTask();
            cacheSyncTask.activity = Shoutcastradio_1578017159_043eba5916.this;
            cacheSyncTask.execute();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    /**
     * Each tick flips timeCurrent between visible and invisible, making the time blink while
     * playback is paused. resetBlink stops it and leaves the text visible.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (timeCurrent != null) {
                if (blinkOn) {
                    timeCurrent.setVisibility(View.VISIBLE);
                } else {
                    timeCurrent.setVisibility(View.INVISIBLE);
                }
                blinkOn = !blinkOn;
            }
        }
    });

    private TextView timeCurrent;
    private boolean blinkOn = false;

    private void startBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * Stops the timer only when the time view exists, because the view must be made visible again
     * afterwards; a stop left halfway could leave it hidden.
     */
    private void resetBlink() {
        if (blinkTimer != null) {
            if (timeCurrent != null) {
                blinkTimer.stop();
                timeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The seek bar and time view are looked up lazily, because onStop drops the seek bar reference
     * and the views can be found again later.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    private void setTimeText(String text) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Runs only when the service is on this screen's playlist. A position of -1 shows "0:00".
     * While playing, it starts the once-a-second progress loop. The title is set only when
     * trackTitleView is null, which happens after onStop or playTrack.
     */
    private void updateControls() {
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                String timeText = position != -1 ? TimeFormatter.format(position) : "0:00";
                setTimeText(timeText);
                if (audioService.isPlaying() && timeCurrent != null) {
                    timeCurrent.postDelayed(progressRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Each run reads the service position into the seek bar and time text, then posts itself again
     * after 1000 ms while the service is playing, so the loop ends by itself once playback stops.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(this, 1000);
                    }
                } else {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        timeCurrent.postDelayed(this, 1000);
                    }
                }
            }
        }
    };

    /**
     * True only when both objects exist and the service's playlist matches this screen's.
     * Receivers, controls and prev/next use it to decide whether the service is playing this
     * screen's list.
     */
    private boolean isPlaylistActive() {
        return audioService != null && playlist != null
                && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Below API 23 (M) the write-settings check always passes; from M onward the system decides.
     */
    private boolean canWriteSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Marks the index on the playlist, hands the playlist to the service and starts the play
     * action with TRACK_INDEX. Clearing trackTitleView lets updateControls write the new title; an
     * unbound service is bound with the same intent.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // The item is taken from the adapter, so no adapter, or an index with no item, means
        // nothing is sent.
        AudioItem item = adapter != null ? ((PlaylistAdapter) adapter).getItem(position) : null;
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playerType = 3;
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateControls();
                }
            }
        }
    }

    /**
     * Remembers the text in statusText even when the view cannot be found, so it survives
     * recreation and later no_track comparisons.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * The argument means "playing": true hides play and shows pause, but only while this screen's
     * playlist is active; otherwise play stays visible.
     */
    private void updatePlayPauseButtons(boolean show) {
        final boolean showButtons = show && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showButtons) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showButtons) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private int displayRotation = -1;

    @Override
    public final void onItemClick(int position) {
        // A negative position from the adapter is ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The group id encodes the action and the item id carries the row position;
     * onContextItemSelected reads both back. 6 is track info, 1 ringtone, 2 notification, 3 alarm
     * and 4 share, each shown only when its flag is set.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs isNonPhoneDevice to return true, matching the check
            // startSetRingtone makes.
            if (ringtoneEnabled && isNonPhoneDevice()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(com.mivorio.dev516441.app513259.R.string.Shoutcastradio_1578017159_043eba5916_activity_title);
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
        String[] parentClassNames = getResources().getStringArray(com.mivorio.dev516441.app513259.R.array.activity_000_classes);
        return parentClassNames;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Defers to the shared parentChecker with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 50 is the request code requestWriteSettings uses. A grant with a stored request goes
        // back through setAsSound, which may still ask for storage permission; without the grant
        // the request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingPosition != -1) {
                    setAsSound(pendingType, pendingPosition);
                }
            } else {
                pendingType = -1;
                pendingPosition = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the playlist to the service and starts it at the playlist's current
            // index, or 0 when there is no playlist, with PLAYER_TYPE 3.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.playerType = 3;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentTrack = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", currentTrack);
                    intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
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
                // While the service plays this list it moves the track itself; otherwise only the
                // local cursor moves and the rows are redrawn to show it.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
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
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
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
                Playlist.ShuffleMode shuffleMode;
                String toastText;
                // Toggles: SEQUENTIAL becomes SHUFFLE, and any other mode, including SHUFFLE,
                // becomes SEQUENTIAL.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    toastText = getString(R.string.audio_shuffle_is_on);
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    toastText = getString(R.string.audio_shuffle_is_off);
                }
                setShuffleMode(shuffleMode, toastText);
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF when
                // there is no playlist.
                Playlist.RepeatMode repeatMode = (playlist != null) ? playlist.repeatMode : Playlist.RepeatMode.OFF;
                String toastText = "";
                switch (repeatMode) {
                    case OFF:
                        repeatMode = Playlist.RepeatMode.ONE_TRACK;
                        toastText = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                        toastText = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        repeatMode = Playlist.RepeatMode.OFF;
                        toastText = getString(R.string.repeat_is_off);
                        break;
                }
                setRepeatMode(repeatMode, toastText);
            }
        }
    }

    /**
     * The group id selects the action and the item id is the playlist position. Every group listed
     * below is reported as handled; unlisted groups go straight to the superclass, and an item id
     * of -1 skips the switch entirely.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        Intent intent = null;
        boolean handled = false;
        int selectedItem = menuItem.getItemId();
        if (selectedItem != -1) {
            switch (menuItem.getGroupId()) {
                // Groups 1 to 3 set a sound. They go through the write-settings request first when
                // that permission is missing.
                case 1:
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            setAsSound(1, selectedItem);
                        } else {
                            requestWriteSettings(1, selectedItem);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            setAsSound(2, selectedItem);
                        } else {
                            requestWriteSettings(2, selectedItem);
                        }
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            setAsSound(3, selectedItem);
                        } else {
                            requestWriteSettings(3, selectedItem);
                        }
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(selectedItem);
                            if (item != null) {
                                String nowPlaying = buildNowPlaying(item);
                                // buildNowPlaying passes its result through the listening_to
                                // string, and this fallback builds the same kind of text from the
                                // app name.
                                if (nowPlaying.length() == 0) {
                                    String appName = AppInfo.getAppName(this, defaultColor);
                                    nowPlaying = getString(R.string.listening_to, appName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedItem);
                        if (item != null) {
                            trackInfoItem = item;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                // Downloads the item and then plays it. The play request is wrapped in a
                // PendingIntent that the cache service fires after the download. It carries the
                // track index, playlist id and manager prefix, plus a nested PendingIntent to
                // reload the saved playlist.
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedItem);
                        if (item != null) {
                            if (item.isDownloadable() && !item.type.isLiveStream()) {
                                // Each PendingIntent gets its own IdGenerator request code, so the
                                // load and play intents, and those from earlier taps, are not
                                // merged as equal PendingIntents.
                                final int requestId = IdGenerator.next();
                                Playlist play = playlist;
                                String itemTitle = item.title;
                                Intent playIntent = new Intent("com.mivorio.dev516441.app513259.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TRACK_INDEX", selectedItem);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                                if (play != null) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_ID", play.id);
                                }
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_MANAGER_PREFIX", Shoutcastradio_1578017159_043eba5916_PlaylistManager.getPrefix());
                                if (itemTitle != null && !itemTitle.isEmpty()) {
                                    playIntent.putExtra("com.mivorio.dev516441.app513259.extra.TITLE", itemTitle);
                                }
                                Intent loadIntent = Shoutcastradio_1578017159_043eba5916_PlaylistManager.createLoadIntent(this, "Shoutcastradio_1578017159_043eba5916_playlist.json");
                                PendingIntent pendingLoadIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
                                playIntent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);
                                final PendingIntent pendingPlayIntent = PendingIntent.getService(this, requestId, playIntent, 0);
                                if (pendingPlayIntent != null) {
                                    // With the cache service bound, the call goes to it directly;
                                    // otherwise the same download is started through an intent
                                    // with AUTOPLAY set.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(item.uri, false, true, pendingPlayIntent);
                                    } else {
                                        Intent serviceIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", true);
                                        serviceIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY_INTENT", pendingPlayIntent);
                                        startService(serviceIntent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                    break;
                // Download only, with no play afterwards; streams and non-downloadable items are
                // skipped.
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedItem);
                        if (item != null) {
                            if (item.isDownloadable() && !item.type.isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.downloadFile(item.uri);
                                } else {
                                    Intent cacheIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.mivorio.dev516441.app513259.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem item = playlist.getItem(selectedItem);
                            if (item != null) {
                                audioCacheService.cancelDownload(item.uri);
                            }
                        }
                    }
                    break;
                case 14:
                case 15: {
                    playTrack(selectedItem);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
                break;
                // Pause, and the stop in group 17, act only when the chosen row is the current
                // track of the playlist the service is playing.
                case 16: {
                    boolean stopped = audioService != null && playlist != null
                            && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem));
                    if (stopped) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
                case 17: {
                    boolean stopped = audioService != null && playlist != null
                            && (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem));
                    if (stopped) {
                        audioService.playerType = 3;
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
                // On the current track it stops playback and resets the saved progress to 0. On
                // another row it only resets the progress, which needs the cache service. Rows are
                // redrawn whenever something changed.
                case 18: {
                    boolean changed = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem)) {
                            audioService.playerType = 3;
                            audioService.setAutoPlay(false);
                            audioService.stopPlayback();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(selectedItem), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(selectedItem), 0);
                            changed = true;
                        }
                        if (changed) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedItem);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteFile(item.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev516441.app513259.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev516441.app513259.extra.FROM_URI", item.uri);
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        }
        if (!handled) {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    /**
     * Inflates the radio controls and wires the buttons, restores dialog and title state, then
     * works out the auto-play flags and starts getting a playlist: through PlaylistManager when
     * the arrays need expanding, or built directly from the resource arrays otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Shoutcastradio_1578017159_043eba5916_activity_title);
        ViewStub stub = (ViewStub) findViewById(com.mivorio.dev516441.app513259.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.mivorio.dev516441.app513259.R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id, so music_controls is still found later by
            // onToolbarSwatchReady.
            stub.setInflatedId(ViewStub.NO_ID);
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
        recyclerView = (RecyclerView) findViewById(com.mivorio.dev516441.app513259.R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Holds the value of AppInfo.getNameId and is later passed to AppInfo.getAppName
        // when sharing; -1 means not yet set.
        if (defaultColor == -1) {
            defaultColor = AppInfo.getNameId(this);
        }
        boolean needTrackInfo = false;
        boolean fromNotification = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                needTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra counts only on a fresh start; after recreation the intent is
            // the same old one and must not play again.
            autoPlayTrack = (savedInstanceState == null) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = (savedInstanceState == null) && !fromNotification;
        // When the manager is not already working, a new load starts. When it is, this screen
        // waits for its broadcast and only shows the spinner if an expansion is running.
        if (!Shoutcastradio_1578017159_043eba5916_PlaylistManager.isLoading(this)) {
            expandable = Playlist.isExpandable(this,
                    com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_types,
                    com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_files);
            if (expandable) {
                needRefresh = true;
                // A restored screen that was showing or fetching track info asks for age 0; a
                // fresh start or a restore without a dialog allows a day-old playlist. For
                // example, a fresh launch passes 86,400,000 ms.
                boolean canAutoLoad = (savedInstanceState == null) || (!showingTrackInfo && !needTrackInfo);
                long maxAgeMilliSecs = 0;
                if (canAutoLoad) {
                    // One day is the maximum age passed with the load request; otherwise 0 is
                    // passed.
                    maxAgeMilliSecs = DateUtils.DAY_IN_MILLIS;
                }
                Intent loadIntent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.LOAD", null, this, Shoutcastradio_1578017159_043eba5916_PlaylistManager.class);
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", "Shoutcastradio_1578017159_043eba5916_playlist.json");
                loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
                startService(loadIntent);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.key = "Shoutcastradio_1578017159_043eba5916/radio_playlist_3";
                Playlist.PlaylistExpander trackExpander = expander.fromResources(this,
                        com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_files,
                        com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_titles,
                        com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_descriptions,
                        com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_types);
                trackExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                trackExpander.shuffleMode = getShuffleMode();
                trackExpander.repeatMode = Playlist.RepeatMode.OFF;
                trackExpander.id = getClass().getName();
                // Arrays that need no expansion become the playlist at once, and refreshList shows
                // it straight away without any broadcast round trip.
                playlist = trackExpander.build();
                refreshList();
            }
        } else {
            if (savedInstanceState == null) {
                int listType = com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_types;
                int trackResId = com.mivorio.dev516441.app513259.R.array.Shoutcastradio_1578017159_043eba5916_track_files;
                boolean isExpandable = Playlist.isExpandable(this, listType, trackResId);
                expandable = isExpandable;
                needRefresh = isExpandable;
            }
            boolean expanding = Shoutcastradio_1578017159_043eba5916_PlaylistManager.isExpanding(this);
            if (expanding) {
                beginRefresh();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout adLayout = (LinearLayout) findViewById(com.mivorio.dev516441.app513259.R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        applyTheme(-1);
    }

    /**
     * The info dialog's view is kept in trackInfoView so onPrepareDialog can fill it each time it
     * is shown. Closing the dialog either way clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                final int layoutId = R.layout.audio_track_info;
                final View view = factory.inflate(layoutId, null);
                trackInfoView = view;
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                dialog = builder
                        .setCancelable(true)
                        .setView(view)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlgInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;
            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup and forgets it, so a
                // later callback has no dialog state left to act on.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                });
                dialog = progressDialog;
            }
            break;
            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int menuResId = R.menu.radio_list_options_menu;
        inflater.inflate(menuResId, menu);
        if (shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The refresh item is kept only when the playlist can be refreshed. A spinner asked for
        // before the menu existed starts here.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                beginRefresh();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        boolean otherResult = false;
        boolean result = super.onCreateOptionsMenu(inflater, menu, otherResult);
        return result;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(com.mivorio.dev516441.app513259.R.id.contentAdLayout);
        AdManager.loadBanner(this, adLayout);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;
        boolean handled = false;
        switch (item.getItemId()) {
            // The list position is saved before the playlist is replaced, so refreshList can
            // scroll back to it.
            case R.id.refresh:
                saveListState();
                requestPlaylistExpand();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.shuffle_mode_off:
                // Both shuffle items leave handled false, so the superclass also gets the
                // selection.
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.share:
                // Share text: the service's now-playing text unless it is empty or no_track, plus
                // the current item's uri when it has one. Without a service track, the playlist's
                // current item is used. If that still gives nothing, a listening_to text with the
                // app name is used.
                String nowPlaying = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasUrl()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += currentItem.uri;
                    }
                } else if (playlist != null) {
                    int current = playlist.getCurrentIndex();
                    if (current != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        nowPlaying = buildNowPlaying(currentItem);
                    }
                }
                if (nowPlaying.length() == 0) {
                    String appName = AppInfo.getAppName(this, defaultColor);
                    nowPlaying = getString(R.string.listening_to, appName);
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(shareIntent);
                handled = true;
                break;
            default:
                break;
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        // Cleared here and set again by onRetainCustomNonConfigurationInstance.
        retaining = false;
    }

    /**
     * For the info dialog, each of the artist, album, year, stats and description sections is
     * shown only when its text is non-empty. For the progress dialog, this is where the lookup
     * actually starts, chosen by item type.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                String text;
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        text = trackTitle;
                    } else {
                        text = getString(R.string.track_has_no_title);
                    }
                    textView.setText(text);
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackArtist);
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
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackAlbum);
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
                if (trackYear != null && trackYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackYear);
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
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackShoutcast);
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
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the scroll runs after layout, when the description has a
                            // height; scrolling earlier would be clamped to 0.
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, scrollY);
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
        } else if (dialogId == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // A live stream whose uri equals lastBadHtml shows empty stats at once and skips
                // the network; a failed lookup records the uri for next time.
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        trackInfoItem = item;
                        StreamInfoTask.Listener listener = new StreamInfoTask.Listener() {
                            @Override
                            public void onStatsFailed(String url) {
                                onStatsLoaded(null);
                            }


                            @Override
                            public void onStatsLoaded(ShoutcastStats stats) {
                                if (stats == null) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, stats);
                            }
                        };
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        trackInfoTask = streamTask;
                        streamTask.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, ShoutcastStats.empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoTask.Listener listener = new TrackInfoTask.Listener() {
                        @Override
                        public void onTrackInfoLoaded(final String title, final String album, final String artist, final String year) {
                            trackInfoTask = null;
                            trackInfoItem = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GET_TRACK_INFO);
                                    trackTitle = title != null && title.length() > 0 ? title : item.title;
                                    trackAlbum = album;
                                    trackArtist = artist;
                                    trackYear = year;
                                    trackShoutcast = "";
                                    trackDescription = item.description;
                                    scrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                }
                            });
                        }
                    };
                    // Assets are opened from the playlist folder when it is set and non-empty.
                    // Example: folder "music" and uri "a.mp3" open "music/a.mp3". Other items go
                    // to HtmlInfoTask.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String assetPath = item.uri;
                            String playlistFolder = (playlist != null) ? playlist.folder : null;
                            if (playlistFolder != null && !"".equals(playlistFolder)) {
                                assetPath = playlistFolder + "/" + assetPath;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(assetPath);
                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                final AudioItem finalItem = item;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GET_TRACK_INFO);
                                        String message = getString(R.string.unable_to_get_track_info, finalItem.uri);
                                        Toast.makeText(Shoutcastradio_1578017159_043eba5916.this, message, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        HtmlInfoTask urlTask = new HtmlInfoTask(listener);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Track info not available.
                if (handler != null) {
                    final int container = DIALOG_GET_TRACK_INFO;
                    final String message = getString(R.string.no_track_info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(container);
                            Toast.makeText(Shoutcastradio_1578017159_043eba5916.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request codes are the set-as-sound types 1 to 3 that setAsSound passed. Each case
        // sets its sound only if the first result is a grant, and every branch clears the pending
        // request.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }
                pendingType = -1;
                pendingPosition = -1;
            }
            break;
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }
                pendingType = -1;
                pendingPosition = -1;
            }
            break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startSetRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                pendingType = -1;
                pendingPosition = -1;
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                pendingType = -1;
                pendingPosition = -1;
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (expandable) {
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
        // Marks that the activity is being kept across a configuration change; onPause clears the
        // mark again.
        retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys here pair with those read in onCreate. The dialog scroll offset is captured only
     * while the info dialog is open and its scroll view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", scrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player at most once per start cycle, binds the cache service and registers the
     * three receivers. Each receiver field stays null until registered, so a repeated onStart does
     * not register twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The START action with PLAYER_TYPE 3 is the bind intent; BIND_AUTO_CREATE creates
                // the service if it is not running.
                Intent intent = new Intent("com.mivorio.dev516441.app513259.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev516441.app513259.extra.PLAYER_TYPE", 3);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev516441.app513259.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcast.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev516441.app513259.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcast.registerReceiver(playlistReceiver, filter);
            }
        }
        updateControls();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on leaving unless the manager is already saving one.
        if (expandable) {
            if (!Shoutcastradio_1578017159_043eba5916_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        // Cancelled before unbinding, so the task stops before the cache service it reads is
        // released.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcast.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropped views are looked up again lazily, and endRefresh clears any deferred spinner
        // request.
        trackTitleView = null;
        seekBar = null;
        endRefresh();
    }

    @Override
    protected void onToolbarSwatchReady(int swatchRgb, int swatchTitleTextColor) {
        // -1 means no swatch color. Otherwise it becomes the controls bar background, and the
        // title text color drives applyTheme.
        if (swatchRgb != -1) {
            toolbarColor = swatchRgb;
            LinearLayout layout = (LinearLayout) findViewById(com.mivorio.dev516441.app513259.R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyTheme(swatchTitleTextColor);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    private int toolbarColor;

    @Override
    protected void setContentView() {
        setContentView(com.mivorio.dev516441.app513259.R.layout.audio_main);
    }
}
