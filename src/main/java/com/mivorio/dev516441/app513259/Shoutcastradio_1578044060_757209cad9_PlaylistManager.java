/*
 * Runs playlist jobs one at a time on the IntentService worker thread and reports each outcome as
 * a local broadcast whose action is ACTION_PREFIX plus a BC_ suffix. onHandleIntent dispatches on
 * the intent action: LOAD reads a file through loadPlaylist and checks its age, EXPAND builds a
 * new playlist from four string-array resources and can then save it, and SAVE writes the current
 * playlist. A successful load or expand replaces the static currentPlaylist, which later EXPAND
 * and SAVE requests read. Every status change is also committed to SharedPreferences, so the
 * static isX checks can read it through any ContextWrapper. A CANCEL intent is handled in
 * onStartCommand on the main thread, where it can stop the loader or expander while another
 * request is still running.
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

public class Shoutcastradio_1578044060_757209cad9_PlaylistManager extends IntentService {
    // IntentService can perform tasks in the background, on request.
    private static final String PREF_KEY_STATUS = "STATUS";
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager";
    /**
     * The broadcast actions are this prefix plus a BC_ suffix, for example ACTION_PREFIX +
     * BC_ERROR; the ACTION_ constants start with the same prefix followed by "action.".
     */
    private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.";
    private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044060_757209cad9.PlaylistManager.action.CANCEL";
    private static final String BC_ERROR = "broadcast.ERROR";
    private static final String BC_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String BC_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String BC_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BC_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    /**
     * The extra keys use a shorter prefix than the actions, so receivers must use these exact
     * strings.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * 86,400,000 ms is 24 hours; it applies only when a LOAD intent carries no max-age extra, and
     * createLoadIntent always sets 0.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Static, so the playlist is kept after this service instance is destroyed and is visible to
     * every instance.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;
    /**
     * Volatile because the worker thread writes it while onDestroy and the broadcast methods read
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load or save, and marked CANCELLED from the main thread by onStartCommand
     * or onDestroy.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Set by a CANCEL intent and not cleared anywhere in this class, so a later LOAD or EXPAND
     * handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;

    public Shoutcastradio_1578044060_757209cad9_PlaylistManager() {
        super("Shoutcastradio_1578044060_757209cad9_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578044060_757209cad9_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Reads the committed status instead of the instance field, so it gives an answer while no
     * service is running; it returns UNKNOWN when nothing is stored. Enum valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    private static PlaylistStatus getStatus(ContextWrapper wrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * commit() writes synchronously, so the new status is stored before the broadcast that
     * follows, and a receiver that calls getStatus sees it.
     */
    private void saveStatus(String prefKey, PlaylistStatus st) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(prefKey, st.name());
                editor.commit();
            }
        }
    }

    /**
     * Keeps the in-memory field, used for broadcast extras and in onDestroy, equal to the stored
     * value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREF_KEY_STATUS, status);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);
        return st == PlaylistStatus.EXPANDING;
    }

    /**
     * Like the two checks beside it, this reads the stored status, so it reflects the last
     * setStatus of any instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);
        return st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus st = getStatus(contextWrapper);
        return  st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast method uses broadcaster, so none of them may run before onCreate.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Returns null on cancel, failure, stale file or exception. On cancel without an exception the
     * status is left unchanged, still LOADING when called from onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before the file is read, so age is measured from the
                // start of the request back to loader.timestamp.
                long startTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = startTime - loader.timestamp;
                    // With maxAge 86,400,000 and a timestamp 1,000 ms before startTime, age is
                    // 1,000 and the playlist is FRESH. A timestamp after startTime gives a
                    // negative age, which counts as STALE unless maxAge is 0 or less.
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is told of the new playlist before onHandleIntent sends the
                        // LOADED broadcast.
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field like a loading loader, but onDestroy does not cancel it while
            // the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // The early return keeps a successful save from reaching the error status and
                    // broadcast below.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status extra carries the current status name, such as ERROR_SAVING or
     * CANCELLED_EXPANDING, so a receiver can tell which job failed; filename and playlist id are
     * added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + BC_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Inform receiver of the error
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PREFIX + BC_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Inform receiver of the filename
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Runs on the main thread even while onHandleIntent is busy, so CANCEL takes effect at once
     * instead of waiting in the queue. The intent is still passed to super, so the CANCEL also
     * reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is not cancelled when the service is destroyed, but a loader that is
        // pending or running is; an active expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
                // LOADING is committed before the filename is checked, so isLoadingOrExpanding
                // returns true while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked first because loadPlaylist also returns null on
                    // cancel, and without this check the request would be reported as
                    // PLAYLIST_NOT_LOADED.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                                     (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Load is successful, inform receiver
                        if (playlist != null) {
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(ACTION_PREFIX + BC_PLAYLIST_LOADED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist becomes current before the broadcast, so receivers that
                            // call getCurrentPlaylist get it.
                            setCurrentPlaylist(playlist);
                            // Send the filename and the id of the loaded playlist
                            bcIntent.putExtra(EXTRA_FILENAME, filename);
                            bcIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(bcIntent);
                        }
                    } else {
                        // Load of playlist was not successful, inform receiver
                        Intent bcIntent = new Intent();
                        bcIntent.setAction(ACTION_PREFIX + BC_PLAYLIST_NOT_LOADED);
                        bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Inform receiver of the error and supply the filename
                        bcIntent.putExtra(EXTRA_STATUS, status.name());
                        bcIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(bcIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expansion needs a current playlist from an earlier LOAD or EXPAND; without one
                // it fails at once with ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist ppl = Shoutcastradio_1578044060_757209cad9_PlaylistManager.getCurrentPlaylist();
                if (ppl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // Perform the expansion
                    final String playlistId = ppl.id;
                    boolean saveChanges = false;

                    Playlist expandedPlaylist = null;

                    // Each resource id is 0 when its extra is missing.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save-after flag is read only for a non-empty filename; savePlaylist
                    // checks null and empty again.
                    if (!"".equals(filename)) {
                        saveChanges = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancellation already flagged stops the job before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, ppl.id);
                        return;
                    } else if (ppl != null) {
                        Resources resources = this.getResources();
                        if (resources != null) {
                            // Kept in a field so a CANCEL arriving during addTracks can reach it
                            // through onStartCommand.
                            expander = new Playlist.PlaylistExpander(ppl.id, ppl.title);
                            if (expander != null) {
                                String[] fileNames = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descResId);
                                String[] trackTypes = resources.getStringArray(typeResId);
                                expander.artist = ppl.artist;
                                expander.album = ppl.album;
                                expander.imageUrl = ppl.imageUrl;
                                expander.genre = ppl.genre;
                                // The expander's key is taken from the source playlist's folder.
                                expander.key = ppl.folder;
                                expander.ownerClassName = ppl.ownerClassName;
                                expandedPlaylist = expander
                                        .addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Cancellation takes priority even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService gets the original playlist, passed before currentPlaylist
                        // is replaced by the expanded one.
                        AudioService.onPlaylistExpanded(ppl);
                        if (expandedPlaylist != null) {
                            // Expanding of playlist was successful, so inform receiver
                            Intent bcIntent = new Intent();
                            bcIntent.setAction(ACTION_PREFIX + BC_PLAYLIST_EXPANDED);
                            bcIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the current playlist means a later SAVE writes the
                            // expanded version.
                            setCurrentPlaylist(expandedPlaylist);
                            // Send the id of the expanded playlist
                            bcIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcaster.sendBroadcast(bcIntent);
                        }
                        // The save runs on the same worker thread after the EXPANDED broadcast,
                        // and its SAVED or ERROR_SAVING status replaces EXPANDED.
                        if (saveChanges) {
                            // Set status to saving and call method to save expanded playlist
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // Expanding of playlist was not successful, set status and broadcast the error
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set here and again inside savePlaylist once its inputs pass the
                // checks.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; if none has been loaded or expanded, the
                // result is ERROR_SAVING and an error broadcast.
                savePlaylist(Shoutcastradio_1578044060_757209cad9_PlaylistManager.getCurrentPlaylist(), filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

}
