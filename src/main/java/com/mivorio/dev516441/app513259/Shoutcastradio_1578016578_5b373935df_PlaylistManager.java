/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step is recorded as a PlaylistStatus
 * in the status field and in private shared preferences, so the static isLoading, isSaving and
 * isExpanding checks can read it from any component. The static currentPlaylist is the shared
 * hand-off point: a successful load sets it, expand reads it and replaces it with the expanded
 * playlist, and save writes it out. A CANCEL intent is handled in onStartCommand on the main
 * thread, where it raises the cancelled flag and cancels the loader and expander that the worker
 * thread is using.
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

public class Shoutcastradio_1578016578_5b373935df_PlaylistManager extends IntentService {
    /**
     * Each ACTION_* constant is this prefix followed by "action."; the EXTRA_* keys use a
     * different, shorter prefix.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.";

    /**
     * CANCEL is acted on in onStartCommand; LOAD, EXPAND and SAVE are processed in order in
     * onHandleIntent.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.CANCEL";
    public static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.action.SAVE";

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get them, and every
     * one carries CATEGORY_DEFAULT.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * The four *_RES_ID extras are string-array resource ids that only the expand action reads.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    /**
     * A value of zero or less turns off the staleness check; if the extra is absent, the load
     * action uses one day.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The status is stored as the enum name under this key, in the preferences file named by
     * PREFS_KEY_PLAYLIST_MANAGER, and is read back with valueOf.
     */
    public static final String PREF_KEY_STATUS = "STATUS";
    public static final String PREFS_KEY_PLAYLIST_MANAGER = "com.mivorio.dev516441.app513259.Shoutcastradio_1578016578_5b373935df.PlaylistManager";
    /**
     * Static, so it is shared with callers of getCurrentPlaylist and setCurrentPlaylist and
     * outlives any single service instance.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
     * on the worker thread.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last setStatus call; the error and not-loaded broadcasts copy it into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile because onStartCommand and onDestroy cancel these objects from the main thread
     * while the worker thread uses them.
     */
    private volatile Playlist.PlaylistLoader playlistStore;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1578016578_5b373935df_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Shoutcastradio_1578016578_5b373935df_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578016578_5b373935df_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 makes the load skip the age check, so a file with any saved timestamp is
        // accepted.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);

        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. A cancelled
     * load that does not throw sets no status; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        playlistStore = new Playlist.PlaylistLoader();

        if (playlistStore != null) {
            try {
                long start = System.currentTimeMillis();

                // The read runs synchronously on the worker thread, and a CANCEL from the main
                // thread can change the loader's state while it runs.
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {

                    // A positive max age marks playlists saved longer ago (or in the future) as stale
                    long dt = start - playlistStore.timestamp;
                    // Example with the one-day default (86400000): saved 2 hours earlier gives dt
                    // = 7200000, which is fresh; saved 2 days earlier gives dt = 172800000, which
                    // is stale; a timestamp later than start makes dt negative, which is also
                    // stale.
                    if (maxAge <= 0 || (dt >= 0 && dt <= maxAge)) {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told here, but currentPlaylist and the LOADED broadcast
                        // are only updated afterwards in onHandleIntent.
                        AudioService.onPlaylistLoaded(result);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Shoutcastradio_1578016578_5b373935df_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Starts as true so that both rejected input (null playlist, null or empty filename) and
        // an IOException lead to ERROR_SAVING and an error broadcast.
        boolean error = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before writing because onDestroy checks for this status and, while it
            // holds, does not cancel the loader.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                error = false;
                setStatus(PlaylistStatus.SAVED);
                // The saved broadcast is sent only after the status has become SAVED.
                broadcastPlaylistSaved(filename);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Because commit writes before it returns, a getStatus call made afterwards sees the new
        // value.
        saveStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Relies on broadcastManager having been set in onCreate.
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String prefKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_KEY_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefKey, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // EXTRA_STATUS comes from the field, so callers call setStatus with the failure status
        // before calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(intent);
    }


    static boolean isExpanding(ContextWrapper caller) {
        // Reads the persisted value rather than the instance field, so it works from any component
        // and still reports the last status written after the service has stopped.
        return getStatus(caller) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        // EXPANDING counts as loading here and as saving in isSaving, because an expansion may end
        // with a save.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper caller) {
        PlaylistStatus status = getStatus(caller);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus getStatus(ContextWrapper caller) {
        // This is UNKNOWN when the key has never been written; valueOf throws
        // IllegalArgumentException if the stored text is not a PlaylistStatus name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = caller.getSharedPreferences(PREFS_KEY_PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PREF_KEY_STATUS)) {
                String strStatus = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(strStatus);
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set here so it exists before onStartCommand or onHandleIntent can send any broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If running, cancel...
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoading returns true for the whole read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Any of the three cancellation signals wins over the result; in that case a
                    // loaded playlist is discarded and currentPlaylist stays as it was.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else {

                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so receivers that
                                // call getCurrentPlaylist get the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason that loadPlaylist left in the status field, such
                            // as STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
                else {
                    // A missing or empty filename fails without any read being attempted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works on the static playlist, so a successful load or a setCurrentPlaylist call
                // must come before this action.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.id;
                    Playlist expanded = null;

                    // The ids default to 0 when absent, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so callers must
                    // supply all four extras.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int namesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpansion = false;
                    // A null filename also passes this check; savePlaylist then rejects it and
                    // reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpansion = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before this point stops the action before any resource
                    // is read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlist.id,
                                                                     playlist.title);
                            if (expander != null) {
                                // The four arrays are passed to addTracks in this order: files,
                                // titles, descriptions, track types.
                                String[] filenames = resources.getStringArray(filesResId);
                                String[] trackNames = resources.getStringArray(namesResId);
                                String[] trackDesc = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(typesResId);

                                Playlist.PlaylistExpander playlistExpander = expander;
                                playlistExpander.description = playlist.description;
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.author = playlist.author;
                                playlistExpander.copyright = playlist.copyright;
                                // The playlist's folder becomes the expander's key, and the other
                                // metadata fields are copied across unchanged.
                                playlistExpander.key = playlist.folder;
                                playlistExpander.ownerClassName = playlist.ownerClassName;
                                expanded = playlistExpander.addTracks(filenames, trackNames, trackDesc, trackTypes).build();
                            }
                        }
                    }

                    // A cancellation seen after the build takes precedence over a built result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // and it is this playlist that a following save writes.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }

                        if (saveAfterExpansion) {
                            // savePlaylist moves the status on to SAVING and then to SAVED or
                            // ERROR_SAVING, so the final persisted status is the save result
                            // rather than EXPANDED.
                            savePlaylist(expanded, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error broadcast
                    // carries neither a filename nor a playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static playlist; if it is null, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Shoutcastradio_1578016578_5b373935df_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which checks the loader and expander again.
                stopSelf();
            }
        }

        // The superclass still queues the CANCEL intent, and onHandleIntent then does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
