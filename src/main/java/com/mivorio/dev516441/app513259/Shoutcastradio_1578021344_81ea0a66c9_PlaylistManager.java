/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and reports each outcome through LocalBroadcastManager broadcasts. Each step records a
 * PlaylistStatus in the volatile status field and also in a private SharedPreferences file under
 * the key "STATUS". That lets the static isLoading, isSaving and isExpanding checks read it from
 * any context without a service instance. Loaded and expanded playlists become the static current
 * playlist, which later save and expand requests read. A cancel request is handled in
 * onStartCommand on the main thread, where it flags the in-flight loader or expander that the
 * worker checks after its step returns.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager extends IntentService {

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError and the not-loaded broadcast send its name, so the status must be set before
     * those calls.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Private request actions share the same prefix as the public broadcast actions below.
     */
    private static final String ACTION_LOAD =
        getActionPrefix() + "action.LOAD";
    private static final String ACTION_SAVE =
        getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL =
        getActionPrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME =
        "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_EXPAND =
            getActionPrefix() + "action.EXPAND";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static method rather than a constant so the static action fields above can call it during
     * class initialization.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager.";
    }

    public static final String ACTION_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String EXTRA_STATUS =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Sent when a load ends without a playlist and without cancellation; it carries the status
     * name (STALE, NOT_FOUND or ERROR_LOADING) and the filename.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";

    public static final String ACTION_ERROR =
            getActionPrefix() + "broadcast.ERROR";
    public static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";

    /**
     * Shared by every instance: broadcastPlaylist and setCurrentPlaylist write it, while SAVE and
     * EXPAND read it as their input.
     */
    private static Playlist currentPlaylist;

    /**
     * Reads the persisted status, so it works from any component even when the service is not
     * running.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Volatile so onStartCommand and onDestroy on the main thread can see and cancel the expander
     * that the worker thread is building.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Creates an intent which can be passed to Context.startService
     * to start this service to load the playlist in the specified file.
     *
     * @return an intent which can be passed to Context.startService
     * to start this service to load the playlist in the specified file
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 switches off the staleness check in loadPlaylist, because that check
        // needs maxAgeMillis > 0; the one-day default applies only to load intents that omit this
        // extra.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Assigned in onCreate, which runs before any intent is handled.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Returns null on cancel, failure, staleness, a missing file or an I/O error. Sets STALE,
     * FRESH, NOT_FOUND or ERROR_LOADING (also on failure); on cancel the caller's status is left
     * as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Kept in a field so that a cancel arriving on the main thread can mark this loader
        // CANCELLED while load() runs.
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Captured before load(), so age is measured from when loading began.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                boolean stale = false;
                if (loader.isCancelled() || loader.hasFailed()) {
                    playlist = null;
                    // A cancelled load leaves the status unchanged; onHandleIntent sees the
                    // cancellation and sets CANCELLED_LOADING.
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    long age = now - loader.timestamp;
                    // Example: with maxAgeMillis 86400000 and a loader timestamp 90000000 ms
                    // before now, age exceeds the limit and the result is stale; a timestamp later
                    // than now gives a negative age, which also counts as stale.
                    stale = maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis);
                    if (stale) {
                        playlist = null;
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent broadcasts the
                        // loaded playlist.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                playlist = null;
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    public Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager() {
        super("Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager");
    }

    /**
     * Set only by ACTION_CANCEL in onStartCommand; checked after a load and before an expansion
     * starts.
     */
    private volatile boolean cancelled;

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Reports the current status name, so callers set the failure status first; a null filename or
     * playlist id is simply left out of the intent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private volatile Playlist.PlaylistLoader loader;

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running loader is cancelled unless a save is in progress, so a save is not
        // cut off; the expander is cancelled regardless of status.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1578021344_81ea0a66c9_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored yet; the preferences name must match the one
     * in saveStatus. A stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String value = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(value);
            }
        }
        return status;
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578021344_81ea0a66c9.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus calls made after this returns see the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory field and the persisted copy in step; every status change in this class
     * goes through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips saving and falls through to
        // ERROR_SAVING plus an error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field with a loader that wraps the playlist; onDestroy leaves it alone
            // while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here skips the failure path below, which an IOException reaches
                    // after its stack trace is printed.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename is checked, so a missing filename goes from
                // LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation is checked before the result, so a cancel that arrives after
                    // the load finished still ends as CANCELLED_LOADING rather than a loaded
                    // broadcast.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastPlaylist(playlist, filename, ACTION_PLAYLIST_LOADED);
                    } else {
                        // At this point loadPlaylist returned null without being cancelled, so
                        // status already holds the reason it sets.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // The playlist to save comes from the static current playlist, not from the
                // intent.
                Playlist playlist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            } else if (ACTION_EXPAND.equals((action))) {
                setStatus(PlaylistStatus.EXPANDING);
                // Resource ids default to 0 when the intent does not supply them.
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                String filename = null;
                boolean saveAfterExpanding = false;

                Playlist playlist = getCurrentPlaylist();

                if (playlist != null) {

                    Playlist sourcePlaylist = playlist;
                    String sourcePlaylistId = playlist.id;

                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty check, so with the flag set
                    // savePlaylist runs and reports ERROR_SAVING for it.
                    saveAfterExpanding =
                            !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel that arrived before this point stops the expansion before any
                    // resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (expander != null) {
                                // All four arrays are looked up by id; getStringArray throws
                                // Resources.NotFoundException for an id with no array, and this
                                // method does not catch it.
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The expanded playlist inherits the source's description,
                                // artist, image and album.
                                expander.description = playlist.description;
                                expander.artist = playlist.artist;
                                expander.imageUrl = playlist.imageUrl;
                                expander.album = playlist.album;
                                expander.key = playlist.folder;
                                expander.ownerClassName = playlist.ownerClassName;
                                // From here playlist is the expanded result, while sourcePlaylist
                                // and sourcePlaylistId keep the original for notification and
                                // error reporting.
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // A cancel during addTracks or build takes precedence over a built playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the source playlist, while broadcastPlaylist makes the
                        // expanded one current.
                        AudioService.onPlaylistExpanded(sourcePlaylist);
                        broadcastPlaylist(playlist, null, ACTION_PLAYLIST_EXPANDED);
                        if (saveAfterExpanding) {
                            // Runs after the broadcast, so currentPlaylist already holds the
                            // expanded playlist; a save failure sends its own error broadcast.
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, sourcePlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
        }
    }

    /**
     * Besides broadcasting, this sets currentPlaylist, so both a load result and an expansion
     * result become the playlist later SAVE and EXPAND requests use.
     */
    private void broadcastPlaylist(Playlist playlist, String filename, String action) {
        if (playlist != null) {
            Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(action);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            if (filename != null) {
                playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            }
            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(playlistLoadedIntent);
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the running request. The cancel intent is still passed to super
     * and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
