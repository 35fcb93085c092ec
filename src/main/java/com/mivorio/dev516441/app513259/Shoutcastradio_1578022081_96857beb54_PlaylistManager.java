/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and reports each
 * outcome as a local broadcast. onHandleIntent switches on the intent action: LOAD goes through
 * loadPlaylist, EXPAND builds a new playlist from the static loadedPlaylist plus four string-array
 * resources, and SAVE writes loadedPlaylist through savePlaylist. Every status change goes through
 * setStatus, which keeps it in a field and also commits it to SharedPreferences, so the static
 * isLoading, isExpanding and isSaving checks can read it from any context. Cancellation arrives in
 * onStartCommand on the main thread, which flags the running loader or expander and stops the
 * service.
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

public class Shoutcastradio_1578022081_96857beb54_PlaylistManager extends IntentService {
    /**
     * Shared by the action names and, through BROADCAST_PREFIX, by every broadcast action this
     * service sends.
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager.";
    /**
     * SharedPreferences file that holds only the STATUS key, written by saveStatus and read by
     * readStatus.
     */
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022081_96857beb54.PlaylistManager";
    private static final String STATUS = "STATUS";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Used only when a LOAD intent has no max-age extra: 24*60*60*1000 = 86,400,000 ms.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24*60*60*1000L;  // 24 hours
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Volatile because the worker thread writes it in onHandleIntent while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile so that onStartCommand and onDestroy on the main thread see the loader the worker
     * thread is running and can cancel it.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives one service instance. It is replaced by broadcastPlaylistLoaded,
     * broadcastPlaylistExpanded and setLoadedPlaylist, and it is the input to EXPAND and SAVE.
     */
    private static Playlist loadedPlaylist;
    /**
     * Set only by a CANCEL intent and never cleared in this class, so it stays true for the rest
     * of this instance.
     */
    private volatile boolean cancelled;

    /**
     * Set in onCreate, which runs before any onHandleIntent call, so the broadcast helpers can
     * rely on it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Counts EXPANDING as loading. It reads the persisted status, so it shows the last status any
     * instance wrote, even after the service has stopped.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 takes the maxAgeMillis <= 0 branch in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578022081_96857beb54_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);  // disable cache
        return intent;
    }

    /** Loads the playlist from the given file and hands it to the AudioService;
     *  returns null if the file is older than maxAgeMillis or could not be loaded.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;
        // Stored in the field before load starts, so a CANCEL handled on the main thread can mark
        // this loader cancelled while it runs.
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return pl;
        }
        PlaylistStatus whyLoadFailed = null;
        try {
            // now is read before the load, so time spent loading is not added to the age. Example:
            // max 86,400,000 with a timestamp 90,000,000 ms before now gives an age above the max,
            // so the status is STALE and null is returned.
            long now = System.currentTimeMillis();
            loader.load(this, filename);
            // A cancelled load returns null without setting a status here; a failed one sets
            // ERROR_LOADING. onHandleIntent decides what to report.
            if (!loader.isCancelled() && !loader.hasFailed()) {
                long ageMS = now - loader.timestamp;
                // A negative age, meaning a timestamp after now, also counts as STALE unless
                // maxAgeMillis is 0 or less.
                if (maxAgeMillis <= 0L || (ageMS >= 0L && ageMS <= maxAgeMillis)) {
                    pl = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(pl);
                } else {
                    // pl stays null here, so onHandleIntent sends PLAYLIST_NOT_LOADED carrying
                    // status STALE.
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            // Returning here means the shared setStatus below runs only when an exception was
            // caught.
            return pl;
        } catch (FileNotFoundException e) {
            // This catch must come before the IOException catch because FileNotFoundException is a
            // subclass of it.
            whyLoadFailed = PlaylistStatus.NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            whyLoadFailed = PlaylistStatus.ERROR_LOADING;
        }
        // Each catch sets whyLoadFailed, so the value passed to setStatus here is never null.
        setStatus(whyLoadFailed);
        return pl;
    }

    static public String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING too, because an expand can end with a save.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Shoutcastradio_1578022081_96857beb54_PlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Shoutcastradio_1578022081_96857beb54_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Skipped while status is SAVING because savePlaylist reuses the loader field for its
        // write.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Persisted before any work, so isLoading reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to 24 hours when the extra is absent; createLoadIntent always sends
                // 0.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                Playlist playlist = null;
                // A null or empty filename ends with ERROR_LOADING. For null, broadcastError
                // leaves out the filename extra; an empty string is still put in the intent.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // The cancel checks come before the result check, so a cancelled load never
                // broadcasts PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if ((loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    // A null playlist covers STALE, NOT_FOUND and ERROR_LOADING; receivers tell
                    // them apart by EXTRA_STATUS.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always starts from the static loadedPlaylist. When it is null, the
                // result is ERROR_EXPANDING with neither a filename nor a playlist id.
                Playlist oldPL = loadedPlaylist;
                Playlist newPL = null;
                if (oldPL != null) {
                    String playlistid = oldPL.id;
                    // Four array resource ids from the caller. The arrays are read in this order
                    // and passed together to addTracks.
                    int res_files = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int res_titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int res_descr = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int res_tracktypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test (!"".equals(null) is true), and
                    // savePlaylist then reports ERROR_SAVING. Only an empty string disables the
                    // save.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // Checked before any resources are read, so a cancel that has already arrived
                    // skips the work.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPL.id);
                        return;
                    } else if (oldPL != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building, so onStartCommand can cancel it
                            // during addTracks or build.
                            expander = new Playlist.PlaylistExpander(oldPL.id, oldPL.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(res_files);
                                String[] titles = res.getStringArray(res_titles);
                                String[] descriptions = res.getStringArray(res_descr);
                                String[] trackTypes = res.getStringArray(res_tracktypes);
                                // the expanded playlist keeps the metadata of the original one
                                Playlist.PlaylistExpander exp = expander;
                                exp.author = oldPL.author;
                                exp.trackType = oldPL.trackType;
                                exp.link = oldPL.link;
                                exp.genre = oldPL.genre;
                                exp.key = oldPL.folder;
                                exp.ownerClassName = oldPL.ownerClassName;
                                newPL = exp.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // A cancelled expander takes priority over a playlist that was built anyway.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistid);
                    } else if (newPL != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(oldPL);
                        if (newPL != null) {
                            // broadcastPlaylistExpanded also replaces loadedPlaylist with newPL,
                            // so a later SAVE writes the expanded playlist.
                            broadcastPlaylistExpanded(newPL);
                        }
                        // The save runs after the broadcast, so the persisted status moves from
                        // EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        if (save) {
                            savePlaylist(newPL, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistid);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Writes whatever loadedPlaylist is at this moment; a null one ends in
                // ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel takes effect while the
        // worker is still busy.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which runs its own cancel checks on the
                // loader and expander.
                stopSelf();
            }
        }
        // The super call is what queues the intent for onHandleIntent; the CANCEL action does
        // nothing there.
        return super.onStartCommand(intent, flags, startId);
    }

    // statics

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist pl) {
        loadedPlaylist = pl;
    }

    /**
     * Returns UNKNOWN until saveStatus has stored a value. The stored value is an enum name,
     * converted back with valueOf.
     */
    static private PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sp != null && sp.contains(STATUS)
                ? PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name())) : status;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Fails before touching the loader field, so an earlier loader is not replaced.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        boolean error = false;
        // Replaces any loader from an earlier load. onDestroy leaves this one alone while status
        // is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            // Set only after save returns without an exception.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            // Error processing data
            e.printStackTrace();
            error = true;
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Writes the field and the preferences together, so in-process reads and the static readers
     * agree.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) return;
        editor.putString(key, status.name());
        // commit writes synchronously on the worker thread, so the status is stored before the
        // next step runs. Its boolean result is ignored.
        editor.commit();
    }

    private void broadcastPlaylistSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        // Goes through LocalBroadcastManager, so only receivers inside this app process get it.
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistid) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the current status name, so each caller sets the failure status before calling
        // this. Filename and id are added only when non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistid != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistid);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Updated before sending, so receivers that call getLoadedPlaylist get this playlist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells why nothing was loaded, for example STALE or NOT_FOUND.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before the broadcast, so receivers and a following SAVE see the expanded
            // playlist.
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
}
