/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. onHandleIntent dispatches by intent action:
 * loading and saving go through a Playlist.PlaylistLoader, and expanding builds a larger playlist
 * from string-array resources with a Playlist.PlaylistExpander. The current playlist sits in a
 * static field that load and expand replace and that expand and save read. Cancel intents are
 * handled in onStartCommand on the main thread, which flags the loader or expander the worker is
 * using. Every status change goes through setStatus, which persists it so the static isLoading,
 * isExpanding and isSaving queries can read it without a service instance.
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

public class Shoutcastradio_1578021512_c6d150ac68_PlaylistManager extends IntentService {

    /**
     * Intents with these actions are matched in onHandleIntent, and CANCEL is also matched in
     * onStartCommand; the broadcast actions below share the same prefix.
     */
    public static final String ACTION_BASE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021512_c6d150ac68.PlaylistManager.";
    public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_BASE + "broadcast.ERROR";

    /**
     * These keys name extras both in incoming request intents and in outgoing broadcasts, so
     * FILENAME, PLAYLIST_ID and STATUS mean the same thing in both directions.
     */
    public static final String EXTRA_BASE = "com.mivorio.dev516441.app513259.PlaylistManager.extra.";
    public static final String STATUS_INTENT_KEY = EXTRA_BASE + "STATUS";
    public static final String FILENAME_INTENT_KEY = EXTRA_BASE + "FILENAME";
    public static final String FILES_RES_ID_INTENT_KEY = EXTRA_BASE + "FILES_RES_ID";
    public static final String TITLES_RES_ID_INTENT_KEY = EXTRA_BASE + "TITLES_RES_ID";
    public static final String DESCRIPTIONS_RES_ID_INTENT_KEY = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
    public static final String TRACK_TYPES_RES_ID_INTENT_KEY = EXTRA_BASE + "TRACK_TYPES_RES_ID";
    public static final String SAVE_AFTER_EXPANDING_INTENT_KEY = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_ID_INTENT_KEY = EXTRA_BASE + "PLAYLIST_ID";
    public static final String MAX_AGE_MILLISECS_INTENT_KEY = EXTRA_BASE + "MAX_AGE_MILLISECS";

    /**
     * The status is kept in this preferences file under STATUS_PREF_KEY, so readStatus can answer
     * from any ContextWrapper.
     */
    private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021512_c6d150ac68.PlaylistManager";
    private static final String STATUS_PREF_KEY = "STATUS";

    /**
     * Static, so it outlives this service instance; expand and save act on whatever it holds, and
     * setLoadedPlaylist lets other components replace it.
     */
    private static Playlist loadedPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy touch these fields on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Only onStartCommand sets this, and nothing shown resets it, so one cancel affects every
     * later request this instance handles.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast send
     * this value as the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Shoutcastradio_1578021512_c6d150ac68_PlaylistManager() {
        super(Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, which only applies when the
     * age limit is above zero.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.class);
        intent.putExtra(FILENAME_INTENT_KEY, filename);
        intent.putExtra(MAX_AGE_MILLISECS_INTENT_KEY, 0L);
        return intent;
    }

    /**
     * Returns null on cancel, failure, staleness, a missing file or a read error. A failed read
     * sets ERROR_LOADING; a cancel leaves status as the caller set it (LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {

        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) return loadedPlaylist;

        try {
            // Taken before load, so the time spent reading does not count toward the playlist's
            // age.
            long currentTime = System.currentTimeMillis();
            loader.load(this, filename);
            if (loader.isCancelled() || loader.hasFailed()) {
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return loadedPlaylist;
            }

            // Example: with a one-day limit of 86400000 and a timestamp 90000000 ms old, the age
            // exceeds the limit and the result is STALE; a negative age (a timestamp in the
            // future) is also treated as stale.
            long playlistAge = currentTime - loader.timestamp;
            if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return loadedPlaylist;
            }
            loadedPlaylist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told here, before onHandleIntent checks whether a cancel arrived
            // during the read.
            AudioService.onPlaylistLoaded(loadedPlaylist);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }

    public static String getActionBase() {
        return ACTION_BASE;
    }

    /**
     * Replaces the playlist that later EXPAND and SAVE requests operate on.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null or empty filename or a null playlist writes nothing, and the error broadcast
        // carries the filename only if it is non-null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Overwrites the shared loader field, so a cancel during the save marks this saving
        // loader.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) return;
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every status transition goes through here, so the persisted value always matches the
     * in-memory field after the call.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        saveStatus(STATUS_PREF_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        if (editor == null) return;
        editor.putString(key, value.name());
        // commit writes synchronously, so the new status is readable through readStatus as soon as
        // setStatus returns.
        editor.commit();
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING also counts as loading, and isSaving counts it as well, so while an expansion
        // runs both checks return true.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus value = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_PREF_KEY)) {
            // valueOf needs the stored text to be an exact constant name; setStatus only ever
            // stores value.name(). A missing key yields UNKNOWN.
            value = PlaylistStatus.valueOf(preferences.getString(STATUS_PREF_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return value;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast method here depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // cancel requests are handled here so they are not queued behind running work
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Sets the flag and marks the live loader and expander at once, because
                // onHandleIntent is busy on the worker thread and would reach this intent only
                // after the current request.
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        // The cancel intent is still queued by super, but onHandleIntent matches no branch for
        // ACTION_CANCEL and ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is not marked cancelled here, so destroying the service does not
        // flag a save in progress.
        if (status != PlaylistStatus.SAVING && loader != null && loader.isRunning()) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) return;
        final String action = intent.getAction();
        if (action == null) return;

        if (ACTION_LOAD.equals(action)) {

            // Set before the filename is checked, so isLoading is briefly true even for a request
            // that fails validation.
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(FILENAME_INTENT_KEY);
            // defaults to one day
            long maxAgeMillisecs = intent.getLongExtra(MAX_AGE_MILLISECS_INTENT_KEY, 86400000L);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

            // Checked after loadPlaylist returns, so a cancel that arrives during the read
            // replaces any status it set, FRESH included.
            if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (loadedPlaylist != null) {
                if (loadedPlaylist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static field is updated before sending because the broadcast carries
                    // only the id; receivers get the playlist itself from getLoadedPlaylist.
                    Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.loadedPlaylist = loadedPlaylist;
                    broadcastIntent.putExtra(FILENAME_INTENT_KEY, filename);
                    broadcastIntent.putExtra(PLAYLIST_ID_INTENT_KEY, loadedPlaylist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                return;
            }

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The status tells receivers why: NOT_FOUND, STALE or ERROR_LOADING.
            broadcastIntent.putExtra(STATUS_INTENT_KEY, status.name());
            broadcastIntent.putExtra(FILENAME_INTENT_KEY, filename);
            broadcastManager.sendBroadcast(broadcastIntent);
        }

        else if (ACTION_EXPAND.equals(action)) {
            // With no loaded playlist, the whole block below is skipped and the request ends as
            // ERROR_EXPANDING with no playlist id.
            setStatus(PlaylistStatus.EXPANDING);
            Playlist origPlaylist = loadedPlaylist;
            Playlist playlist = null;
            String origPlaylistId = null;
            String filename = null;
            boolean saveAfterExpanding = false;
            if (origPlaylist != null) {
                origPlaylistId = origPlaylist.id;
                String[] files = null;
                String[] titles = null;
                String[] descriptions = null;
                String[] trackTypes = null;
                // Each of these ids must name a string-array resource, since all four are passed
                // to getStringArray.
                int filesResId = intent.getIntExtra(FILES_RES_ID_INTENT_KEY, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID_INTENT_KEY, 0);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_INTENT_KEY, 0);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_INTENT_KEY, 0);
                filename = intent.getStringExtra(FILENAME_INTENT_KEY);
                // A missing filename is null and passes this test, so saveAfterExpanding can be
                // read; savePlaylist then rejects the null name with ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_INTENT_KEY, false);
                }
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, origPlaylist.id);
                    return;
                }
                else if (origPlaylist != null) {
                    Resources res = getResources();
                    if (res != null) {

                        // Stored in the field before the tracks are added, so a cancel in
                        // onStartCommand can reach it while addTracks and build run.
                        expander = new Playlist.PlaylistExpander(origPlaylist.id, origPlaylist.title);

                        if (expander != null) {

                            files = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(trackTypesResId);

                            expander.artist = origPlaylist.artist;
                            expander.imageUrl = origPlaylist.imageUrl;
                            expander.album = origPlaylist.album;
                            expander.genre = origPlaylist.genre;
                            // The playlist's folder becomes the expander's key.
                            expander.key = origPlaylist.folder;
                            expander.ownerClassName = origPlaylist.ownerClassName;

                            playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // Checked again after build, because a cancel may arrive while the tracks are
                // being added.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, origPlaylistId);
                    return;
                }
            }
            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the original playlist, and it gets it before the static
                // field is replaced with the expanded one.
                AudioService.onPlaylistExpanded(origPlaylist);

                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Replacing the static playlist means a later SAVE request writes the expanded
                    // version.
                    Shoutcastradio_1578021512_c6d150ac68_PlaylistManager.loadedPlaylist = playlist;
                    broadcastIntent.putExtra(PLAYLIST_ID_INTENT_KEY, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }

                // The save runs in the same request, so the final persisted status is SAVED or
                // ERROR_SAVING rather than EXPANDED.
                if (saveAfterExpanding) {
                    savePlaylist(playlist, filename);
                }
                return;
            }
            // Reached when there was no loaded playlist, when getResources returned null, or when
            // build produced null.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, origPlaylistId);
        }

        else if (ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again; if no playlist is loaded, it replaces this status
            // with ERROR_SAVING and broadcasts an error.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(loadedPlaylist, intent.getStringExtra(FILENAME_INTENT_KEY));
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(FILENAME_INTENT_KEY, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The STATUS extra gives the cause (an ERROR_ or CANCELLED_ value); filename and playlist id
     * are added only when non-null, so receivers must handle them being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(STATUS_INTENT_KEY, status.name());
        if (filename != null) broadcastIntent.putExtra(FILENAME_INTENT_KEY, filename);
        if (playlistId != null) broadcastIntent.putExtra(PLAYLIST_ID_INTENT_KEY, playlistId);
        broadcastManager.sendBroadcast(broadcastIntent);
    }
}
