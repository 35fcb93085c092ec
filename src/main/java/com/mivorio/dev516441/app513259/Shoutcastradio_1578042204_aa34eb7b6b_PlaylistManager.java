/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, one queued
 * intent at a time, and reports each outcome as a local broadcast. onHandleIntent dispatches by
 * action: LOAD reads a saved file through a PlaylistLoader and checks its age, EXPAND_PLAYLIST
 * builds a larger playlist from the current one plus four string-array resources, and
 * SAVE_PLAYLIST writes the current playlist. Progress is kept both in the status field and in
 * private shared preferences, so the static isLoading, isSaving and isExpanding checks can read it
 * from any context. The static currentPlaylist carries a load or expand result into later expand
 * and save requests. CANCEL is acted on in onStartCommand, on the main thread, by flagging and
 * cancelling the running loader or expander.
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

public class Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager extends IntentService {
    private static final String PACKAGE_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042204_aa34eb7b6b";
    private static final String CLASS_NAME = "PlaylistManager";
    /**
     * Prefix of every action and broadcast name below, and also the name of the shared-preferences
     * file that holds the status.
     */
    private static final String UNIQUE_NAME = PACKAGE_NAME + "." + CLASS_NAME;

    private static final String ACTION = UNIQUE_NAME + ".action";
    private static final String LOAD = ACTION + ".LOAD";
    /**
     * SAVE_PLAYLIST, EXPAND_PLAYLIST and several extra keys are package-visible so callers can
     * build those intents themselves; only LOAD has a factory method here.
     */
    static final String SAVE_PLAYLIST = ACTION + ".SAVE";
    static final String EXPAND_PLAYLIST = ACTION + ".EXPAND";
    /**
     * onHandleIntent does nothing for CANCEL; onStartCommand acts on it before the intent is
     * queued.
     */
    private static final String CANCEL = ACTION + ".CANCEL";

    /**
     * Results go out through LocalBroadcastManager, so only receivers registered in this process
     * get them.
     */
    private static final String BROADCAST = UNIQUE_NAME + ".broadcast";
    private static final String PLAYLIST_SAVED = BROADCAST + ".PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED = BROADCAST + ".PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = BROADCAST + ".PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = BROADCAST + ".PLAYLIST_EXPANDED";
    private static final String ERROR = BROADCAST + ".ERROR";

    // key under which the current status is stored in the shared preferences
    private static final String STATUS_KEY = "STATUS";

    static final String PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    static final String FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    static final String TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives each service instance: a LOAD or EXPAND result stays available to
     * later EXPAND and SAVE intents and to callers of getCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread writes these while onStartCommand and onDestroy read them
     * on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by a CANCEL intent and never cleared, so every later LOAD or EXPAND this instance
     * handles is reported as cancelled; SAVE does not check it.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager() {
        super("Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager");
    }

    /**
     * Builds a LOAD request with a maximum age of 0, which makes loadPlaylist accept the saved
     * file however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(LOAD, null, context, Shoutcastradio_1578042204_aa34eb7b6b_PlaylistManager.class);
        intent.putExtra(FILENAME, filename);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable, cancelled or failed; status is set
     * in every case except cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // The new loader is stored in the volatile field before loading starts, so onStartCommand
        // or onDestroy can cancel this load while it runs.
        loader = new Playlist.PlaylistLoader();
        Playlist.PlaylistLoader currentLoader = loader;
        Playlist playlist = null;

        if (currentLoader != null) {
            PlaylistStatus errorStatus;
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // load.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader leaves the status as it was and returns null; onHandleIntent
                // then reports CANCELLED_LOADING.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long age = now - loader.timestamp;
                    // a max age of 0 or less accepts the saved file regardless of its age
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // Only this success path sets FRESH and tells AudioService about the new
                    // playlist.
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return playlist;
            } catch (FileNotFoundException e) {
                errorStatus = PlaylistStatus.NOT_FOUND;
            } catch (IOException e) {
                e.printStackTrace();
                errorStatus = PlaylistStatus.ERROR_LOADING;
            }
            setStatus(errorStatus);
        }

        return playlist;
    }

    /**
     * Reads the persisted status rather than the live field, so it works from any component and
     * reflects the last value written, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as both loading and saving, so this check and isSaving are both true during
     * an expand.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }

    /**
     * Every action and broadcast name starts with this prefix, so one startsWith test matches all
     * of them.
     */
    public static String getActionPrefix() {
        return UNIQUE_NAME + ".";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an ERROR
     * broadcast; otherwise a loader wrapping the playlist writes it and the outcome is broadcast
     * as PLAYLIST_SAVED or ERROR.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // While the status is SAVING, onDestroy leaves this loader running instead of marking it
        // cancelled.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Returns UNKNOWN when no status was ever stored; a stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(UNIQUE_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates both the in-memory status, which broadcasts report, and the persisted copy read by
     * the static checks.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatusToPrefs(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The first parameter is the preference key, not a status; commit writes synchronously on the
     * calling thread, so a static check made right after setStatus sees the new value.
     */
    private void saveStatusToPrefs(String status, PlaylistStatus playlistStatus) {
        SharedPreferences preferences = getSharedPreferences(UNIQUE_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (preferences != null) {
            editor = preferences.edit();
            if (editor != null) {
                editor.putString(status, playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra carries the current status name, which is how receivers tell the kinds of
     * failure apart; filename and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any intent is delivered, so every broadcast helper can rely on this
        // manager being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        //immediately cancel any loading in progress
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the current status is.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(FILENAME);
                long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 60 * 60 * 24 * 1000); //default to 24 hours
                // A missing or empty filename ends the request with ERROR_LOADING before any
                // loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Cancellation outranks the load result: the CANCEL flag, a cancelled loader, or a
                // cancelled expander left from an earlier expand in this instance all give
                // CANCELLED_LOADING.
                if (cancelled ||
                    (loader != null &&
                     loader.isCancelled()) ||
                    (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        if ((playlist != null)) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist replaces the shared current playlist before the
                            // broadcast is sent, so a receiver calling getCurrentPlaylist sees it.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(FILENAME, filename);
                            broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // A null result that was not cancelled carries the status loadPlaylist
                        // set, such as STALE, NOT_FOUND or ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(STATUS, status.name());
                        broadcastIntent.putExtra(FILENAME, filename);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                }
            } else if (EXPAND_PLAYLIST.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expanding works on the current playlist left by an earlier LOAD, EXPAND or
                // setCurrentPlaylist; if there is none, the request fails with ERROR_EXPANDING.
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;

                // All four ids must name string-array resources; a missing extra reads as 0, which
                // getStringArray cannot resolve.
                int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                int descrResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(FILENAME);
                // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING set
                // the save is still attempted and savePlaylist reports ERROR_SAVING.
                boolean autoSave = (!"".equals(filename) &&
                                    intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));


                Playlist expanded = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander is stored in the volatile field before tracks are added, so
                        // CANCEL or onDestroy can cancel it during the build.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] urls = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descr = resources.getStringArray(descrResId);
                            String[] types = resources.getStringArray(typesResId);

                            Playlist.PlaylistExpander currentExpander = expander;
                            // Copies the source metadata so the expanded playlist keeps author,
                            // description and image.
                            currentExpander.author = playlist.author;
                            currentExpander.description = playlist.description;
                            currentExpander.imageUrl = playlist.imageUrl;
                            currentExpander.key = playlist.folder;
                            currentExpander.ownerClassName = playlist.ownerClassName;
                            expanded = currentExpander.addTracks(urls, titles, descr, types).build();
                        }
                    }
                }
                // A cancel that arrived during the build outranks a built result.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expanded != null){
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    if ((expanded != null)) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one, so a later SAVE_PLAYLIST
                        // writes the expanded version.
                        currentPlaylist = expanded;
                        broadcastIntent.putExtra(PLAYLIST_ID, expanded.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    // With autoSave the status moves on from EXPANDED to SAVING and then to SAVED
                    // or ERROR_SAVING, and a second broadcast follows the PLAYLIST_EXPANDED one.
                    if (autoSave) {
                        savePlaylist(expanded, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (SAVE_PLAYLIST.equals(action)) {
                // savePlaylist sets SAVING again and then the final status, or ERROR_SAVING at
                // once when there is no current playlist or no filename.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread for each start, before the worker queue, so
        // CANCEL reaches a loader or expander that is still busy with an earlier intent.
        if (intent != null) {
            String action = intent.getAction();
            if (CANCEL.equals(action)) {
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
        // The CANCEL intent is still passed to super and queued, so it later reaches the empty
        // CANCEL branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
