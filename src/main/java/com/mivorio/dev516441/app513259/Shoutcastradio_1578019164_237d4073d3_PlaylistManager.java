/*
 * Loads, expands and saves a playlist on the IntentService worker thread, handling one intent at a
 * time, and reports each outcome through local broadcasts. onHandleIntent picks a branch by
 * action. LOAD reads a file through Playlist.PlaylistLoader and may reject it as stale. EXPAND
 * builds a new playlist from the static loadedPlaylist plus four string-array resources. SAVE
 * writes loadedPlaylist to a file. Each status change goes through setStatus, which keeps it in a
 * field and also stores it in shared preferences, so the static isLoading, isSaving and
 * isExpanding checks can read it from any context. CANCEL is acted on in onStartCommand, which
 * flags the service and any active loader or expander.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578019164_237d4073d3_PlaylistManager extends IntentService {

    /**
     * Set during EXPAND. It is volatile because onStartCommand and onDestroy read and cancel it
     * from the main thread while the worker thread uses it.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * broadcastError and the NOT_LOADED broadcast copy this name into EXTRA_STATUS, so setStatus
     * must run before those broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * A new loader is created for every load and save. Like expander, it is shared with the main
     * thread for cancellation.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Assigned in onCreate. Every broadcast in this class goes through it.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Only a CANCEL intent sets this, and nothing resets it, so later loads and expansions by the
     * same service instance also report as cancelled.
     */
    private volatile boolean cancelled;

    public Shoutcastradio_1578019164_237d4073d3_PlaylistManager() {
        super("Shoutcastradio_1578019164_237d4073d3_PlaylistManager");
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a saved playlist is
     * accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context cxt, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, cxt, Shoutcastradio_1578019164_237d4073d3_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the playlist only when it ends FRESH, and also passes it to
     * AudioService.onPlaylistLoaded. On cancel, failure, staleness, a missing file or an I/O error
     * it returns null, with the reason left in status.
     */
    private Playlist loadPlaylist(String filename, long expiry) {
        Playlist playlist = null;
        long timeNow = 0;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before load runs, so the age is measured from the start of the
                // load.
                timeNow = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    // A failed load is marked ERROR_LOADING here. For a cancelled load the caller
                    // checks the cancel flags to decide what to report.
                    if (!loader.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                // With a positive max age, if the save time for the loaded playlist is invalid,
                // or we're outside the range from "now" away from the save time, then we mark
                // the playlist "stale".
                long lastSave = loader.timestamp;
                // Example: with the default max age of 86,400,000 ms, a file saved 90,000,000 ms
                // ago is over the limit and becomes STALE. A timestamp later than now gives a
                // negative delta and is also STALE.
                long delta = timeNow - lastSave;
                if (expiry > 0 && (delta < 0 || delta > expiry)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sets the playlist that the next EXPAND or SAVE will use as its input.
     */
    static void setLoadedPlaylist(final Playlist lp) {
        loadedPlaylist = lp;
    }

    /**
     * Replaced by each successful LOAD and EXPAND.
     */
    private static Playlist loadedPlaylist;

    /**
     * The ACTION_ and BROADCAST_ strings all begin with this prefix.
     */
    public static String getActionPrefix() {
        return PLAYLIST_MANAGER_PACKAGE + '.';
    }

    /**
     * Writes the playlist and broadcasts SAVED. A null playlist, a null or empty filename, or an
     * IOException falls through to ERROR_SAVING and an error broadcast that carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Don't attempt to save if the output file is undefined.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            // shouldn't get null, but again, paranoia.
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * saveStatus writes with commit, which is synchronous, so a status read right after this
     * returns the new value.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(STATUS_KEY, s);
    }


    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Stores the enum constant's name, and readStatus turns it back with valueOf. Renaming a
     * PlaylistStatus constant therefore stops earlier stored values from matching.
     */
    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences sp = this.getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(key, s.name());
                editor.commit();
            }
        }
    }

    /**
     * The status name tells receivers which stage failed. The filename and the playlist id are
     * added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * These static checks read the stored status rather than the field, so they need no service
     * instance.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.EXPANDING);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Both this check and isSaving also count EXPANDING as in progress.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status has been stored yet.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus pm = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PLAYLIST_MANAGER_PACKAGE, MODE_PRIVATE);
        if (sp != null && sp.contains(STATUS_KEY)) {
            String v = sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            return PlaylistStatus.valueOf(v);
        }
        return pm;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // If the status is SAVING, let the write operation complete.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                // loadPlaylist and onHandleIntent check isCancelled after load returns.
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // A running or pending expander is cancelled whatever the status.
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread. LOAD, EXPAND and SAVE each set an in-progress status first and
     * end by broadcasting their outcome.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            // LOAD
            if (ACTION_LOAD.equals(action)) {

                // LOADING is set before the filename is checked, so isLoading is true as soon as
                // the work begins.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra the max age is one day. createLoadIntent passes 0 instead.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAge);
                // A cancelled load is reported as an error
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                // Null here means NOT_FOUND, STALE or ERROR_LOADING. loadPlaylist left that value
                // in status, and this broadcast carries it.
                if (playlist == null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcastIntent);
                } else {

                    if (playlist != null) {

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // The static field is set before the broadcast, so receivers can fetch the
                        // playlist with getLoadedPlaylist.
                        loadedPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }

            }
            // EXPAND
            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // The input is whatever LOAD, setLoadedPlaylist or an earlier EXPAND left. With no
                // input, the final else reports ERROR_EXPANDING with no playlist id.
                Playlist in = loadedPlaylist;
                String playlistId = null;
                Resources res = null;

                if (in != null) {
                    playlistId = in.id;
                    // Each id names a string-array resource. The four arrays give the tracks'
                    // files, titles, descriptions and types.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // A save after expanding needs the boolean extra to be true and a filename
                    // that is not empty. savePlaylist separately rejects a null filename.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // If the user cancelled the operation, we don't carry on, and send a broadcast
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, in.id);
                        return;
                    } else if (in != null) {
                        res = getResources();
                        if (res != null) {
                            // The expander starts from the input's id and title, and the
                            // assignments below copy over the input's other metadata.
                            expander = new Playlist.PlaylistExpander(in.id,
                                    in.title);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] types = res.getStringArray(trackTypesResId);

                                expander.description = in.description;
                                expander.author = in.author;
                                expander.imageUrl = in.imageUrl;
                                expander.album = in.album;
                                expander.key = in.folder;
                                expander.ownerClassName = in.ownerClassName;
                                playlist = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }
                    // we may have cancelled when trying to expand
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the input playlist, while loadedPlaylist and the
                        // broadcast get the newly built one.
                        AudioService.onPlaylistExpanded(in);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // before SAVED or the save error.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            // SAVE
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever loadedPlaylist holds when this intent is handled.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            // CANCEL
            else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, so CANCEL takes effect at once instead of
     * waiting behind queued work. The intent is still passed to super and queued, and its branch
     * in onHandleIntent does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // If the loading has started, stop it.
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the service to stop. onDestroy then checks the loader and the expander
                // again and cancels any that are still active.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Used both as the shared preferences file name and as the prefix of the action and broadcast
     * strings.
     */
    private static final String PLAYLIST_MANAGER_PACKAGE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager";

    /**
     * Preference key under which the PlaylistStatus name is stored.
     */
    static final String STATUS_KEY = "STATUS";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one day.
     */
    static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

    public static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.LOAD";

    public static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.EXPAND";

    public static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.SAVE";

    public static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.action.CANCEL";

    /**
     * The EXTRA keys share a shorter prefix than the actions and broadcasts, so they cannot be
     * built from getActionPrefix.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Holds a PlaylistStatus name. It is sent on error broadcasts and on NOT_LOADED broadcasts.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";

    /**
     * Each broadcast action below is this prefix followed by a suffix.
     */
    public static final String BROADCAST_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578019164_237d4073d3.PlaylistManager.broadcast.";

    public static final String BROADCAST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public static final String BROADCAST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public static final String BROADCAST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

}
