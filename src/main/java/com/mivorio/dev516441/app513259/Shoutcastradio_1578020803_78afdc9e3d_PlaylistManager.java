/*
 * Runs playlist loading, expansion from resource arrays, and saving on the IntentService worker
 * thread, one queued intent at a time, and reports each outcome as a local broadcast. The current
 * stage is kept both in the status field and in private shared preferences. Because of that, the
 * static isLoading, isSaving and isExpanding checks can be answered from any ContextWrapper
 * without a service instance. The static currentPlaylist carries data between steps: a successful
 * LOAD stores it, EXPAND reads it and replaces it with the expanded result, and SAVE writes it
 * out, so EXPAND and SAVE need a prior LOAD or a setSharedPlaylist call. CANCEL is intercepted in
 * onStartCommand on the main thread, where it sets the flags and cancel states that the worker
 * checks.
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
 * Manage program-wide playlist.
 * Responds to LOAD, EXPAND and SAVE actions by doing the work and then broadcasting the result.
 * CANCEL can be issued at any time to abort one of those operations.
 */
public class Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager.";

    private static final String EXTRA_PREFIX =
            "com.mivorio.dev516441.app513259.PlaylistManager.extra.";

    /**
     * Name of the shared preferences holding the current status.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev516441.app513259.Shoutcastradio_1578020803_78afdc9e3d.PlaylistManager";

    /**
     * Shared preferences key of the current status.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Broadcast action: playlist loaded.
     */
    public static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action: playlist not loaded.
     */
    public static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action: playlist expanded.
     */
    public static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action: playlist saved.
     */
    public static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action: an operation failed or was cancelled.
     */
    public static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Intent action to load playlist.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    /**
     * Intent action to expand playlist.
     */
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    /**
     * Intent action to save playlist.
     */
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Intent action to cancel the running operation.
     */
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    /**
     * Intent extra for playlist data file name.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * Intent extra for maximum age in milliseconds of a stored playlist.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Intent extra for playlist id.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Intent extra for playlist status.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Intent extra for resource id of the files array.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * Intent extra for resource id of the titles array.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * Intent extra for resource id of the descriptions array.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * Intent extra for resource id of the track types array.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Intent extra telling whether to save the playlist after expanding it.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Loader of the running load or save. It is volatile because the worker thread replaces it
     * while onStartCommand and onDestroy, on the main thread, may mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader playlistStore;

    /**
     * Static, so the playlist outlives each service instance and stays readable through
     * getSharedPlaylist after the service stops. It is only assigned after a successful load or
     * expansion, or through setSharedPlaylist.
     */
    private static Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * Expander of the running EXPAND, shared like the fields below between the worker thread and
     * the main-thread cancel path.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Set by a CANCEL intent in onStartCommand. LOAD reads it to report CANCELLED_LOADING, and
     * EXPAND reads it to stop with CANCELLED_EXPANDING before building anything.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the stored status. broadcastError and the NOT_LOADED broadcast put its
     * name into EXTRA_STATUS, so it must be set before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super("Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager");
    }

    /**
     * Builds a LOAD intent aimed at this service. Its max age of 0 makes loadPlaylist accept the
     * stored playlist however old it is, whereas an intent without that extra gets the 86400000 ms
     * default in onHandleIntent.
     */
    static Intent buildLoadIntent(Context ownerContext, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null/*uri*/, ownerContext,
                Shoutcastradio_1578020803_78afdc9e3d_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the playlist is stale, not found, fails to read, or the load is cancelled
     * or fails. A failed load sets ERROR_LOADING; a cancelled one leaves the status as it was
     * (LOADING from onHandleIntent()). Only a fresh playlist is passed to AudioService.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist result = null;

        // The loader goes into the field before loading, so a CANCEL arriving mid-load can mark it
        // cancelled.
        playlistStore = new Playlist.PlaylistLoader();
        if (playlistStore != null) {
            try {
                // The time is taken before the load, so the load's own duration is not counted in
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!(playlistStore.isCancelled() || playlistStore.hasFailed())) {
                    // can be cancelled or error during load...
                    long age = now
                            - playlistStore.timestamp;
                    // A max age of 0 or less means the stored playlist never goes stale.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // For example, with maxAgeMillis 86400000 and a playlist stored 90000000
                        // ms before now, age exceeds the limit and the status becomes STALE. A
                        // timestamp later than now gives a negative age, which is also STALE.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (playlistStore.hasFailed()) {
                    // Only a failed load lands here. A cancelled one falls through with no status
                    // change, and onHandleIntent then records CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file is told apart from other I/O errors, so the NOT_LOADED broadcast
                // can carry NOT_FOUND. This catch must stay ahead of the IOException catch, which
                // would otherwise take it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other code install the playlist that EXPAND and SAVE will work on, without going
     * through LOAD.
     */
    static void setSharedPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new loader and broadcasts SAVED with the file name. A null
     * playlist, a null or empty file name, or an IOException all end in ERROR_SAVING and an error
     * broadcast carrying that file name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field. While the status is SAVING, onDestroy does not mark this loader
            // cancelled, so a write in progress is left to finish.
            playlistStore = new Playlist.PlaylistLoader(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(
                            this,
                            filename
                    );
                    ok = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status change goes through here, so the field and the stored copy read by the static
     * checks stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Enter the new status into sharedprefs.
        saveStatus(STATUS_KEY, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit() writes synchronously, so once setStatus returns, readStatus in another component
     * already sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored as the enum constant's name, which readStatus turns back into a constant
                // with valueOf.
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS carries the current status, so callers set the failure or cancel status first.
     * The filename and playlistId extras are added only when they are non-null.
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

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getSharedPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status has been stored. A stored string that was not a
     * PlaylistStatus constant name would make valueOf throw IllegalArgumentException, but
     * saveStatus only ever stores status.name().
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                contextWrapper.getSharedPreferences(
                        PREFS_NAME,
                        MODE_PRIVATE
                );
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            result = PlaylistStatus.valueOf(
                    preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name())
            );
        }
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Get the LocalBroadcastManager instance.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // When the service is destroyed, a pending or running loader is marked cancelled unless a
        // save is in progress. A pending or running expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null) {
                if (playlistStore.isPending() || playlistStore.isRunning()) {
                    playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread one intent at a time, so LOAD, EXPAND and SAVE never overlap
     * inside one service instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored before the file name is checked, so an empty name still passes
                // through LOADING before ending in ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a stored playlist older than 86400000 ms, that is one day,
                // is treated as stale.
                long maxAgeMillisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(
                            filename,
                            maxAgeMillisecs
                    );

                    // If load not cancelled...
                    if (!(cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled()))) {
                        if (playlist != null) {
                            Intent notificationIntent;
                            if (playlist != null) {
                                notificationIntent = new Intent();
                                notificationIntent.setAction(ACTION_PLAYLIST_LOADED);
                                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is set before the broadcast, so receivers
                                // calling getSharedPlaylist get the new playlist.
                                currentPlaylist = playlist;
                                notificationIntent.putExtra(EXTRA_FILENAME, filename);
                                notificationIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcaster.sendBroadcast(notificationIntent);
                            }
                        } else {
                            // Reached when loadPlaylist returned null without any cancellation.
                            // EXTRA_STATUS tells receivers why, for example STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            Intent notificationIntent;
                            if (playlist == null) {
                                notificationIntent = new Intent();
                                notificationIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                notificationIntent.putExtra(EXTRA_STATUS, status.name());
                                notificationIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcaster.sendBroadcast(notificationIntent);
                            }
                        }
                    } else {
                        // Reached when a CANCEL set the flag or cancelled the loader or expander.
                        // The status is set first, so the error intent carries CANCELLED_LOADING.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty file name fails without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;

                // Shared instance empty, probably call to EXPAND before LOAD complete...
                if (playlist != null) {
                    String playlistId = playlist.id;
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving afterwards needs the flag set and a file name other than the empty
                    // string.
                    boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist result = null;

                    if (!cancelled) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander goes into the field first, so a CANCEL during track
                            // building can cancel it.
                            playlistExpander =
                                    new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                // Each of the four array ids must be supplied. The default 0 names
                                // no resource, and getStringArray throws
                                // Resources.NotFoundException for an id that does not exist.
                                int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                                int namesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                                int infosId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                                int numbersId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                                String[] files = resources.getStringArray(filesId);
                                String[] names = resources.getStringArray(namesId);
                                String[] infos = resources.getStringArray(infosId);
                                String[] numbers = resources.getStringArray(numbersId);

                                // Metadata of the base playlist is copied onto the expander so the
                                // built result keeps it. The playlist's folder goes into key.
                                playlistExpander.imageUrl = playlist.imageUrl;
                                playlistExpander.artist = playlist.artist;
                                playlistExpander.description = playlist.description;
                                playlistExpander.album = playlist.album;
                                playlistExpander.key = playlist.folder;
                                playlistExpander.ownerClassName = playlist.ownerClassName;

                                // addTracks receives the four arrays together, and build() returns
                                // the expanded playlist that replaces the shared one on success.
                                result = playlistExpander.addTracks(
                                        files,
                                        names,
                                        infos,
                                        numbers
                                ).build();
                            }
                        } else {
                            result = null;
                        }
                    } else {
                        // A CANCEL that arrived before the expander was made stops here, with
                        // nothing built.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }

                    // A cancel that reached the expander during addTracks or build is reported as
                    // CANCELLED_EXPANDING, and any result built is not published.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            AudioService.onPlaylistExpanded(playlist);

                            if (result != null) {
                                Intent notificationIntent;
                                notificationIntent = new Intent();
                                notificationIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                                notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Publish the expanded playlist as the shared one.
                                currentPlaylist = result;
                                notificationIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                broadcaster.sendBroadcast(notificationIntent);
                            }
                            // Saving runs after the EXPANDED broadcast, so receivers hear of the
                            // expansion first and of SAVED or an ERROR_SAVING error later.
                            if (save) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // With no shared playlist, the error broadcast carries neither a file name nor
                    // an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist ends in ERROR_SAVING if no playlist is shared yet or the file name
                // is missing or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing here, actual work is done in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. CANCEL is handled here
     * because onHandleIntent would only reach it after the running operation finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // stopSelf() asks the system to stop the service, after which onDestroy runs its own
            // cancellation of any loader or expander.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
