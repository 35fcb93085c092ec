/*
 * Runs playlist work as an IntentService: LOAD, EXPAND and SAVE intents are handled one at a time
 * on the worker thread in onHandleIntent, while CANCEL is acted on at once in onStartCommand on
 * the main thread. Each step records a PlaylistStatus both in the volatile status field and in
 * private shared preferences, so the static isLoading, isSaving and isExpanding queries can read
 * it from a context without a service instance. A loaded or expanded playlist is kept in the
 * static loadedPlaylist, which EXPAND and SAVE take as their input, so LOAD or setLoadedPlaylist
 * has to come first. Results go out as local broadcasts whose actions share the prefix from
 * getActionPrefix.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads, expands and saves playlists on a worker thread and reports the
 * progress through local broadcasts and a status kept in shared preferences.
 */
public class Shoutcastradio_1578042929_b6448f8de2_PlaylistManager extends IntentService {

    /**
     * Intent actions and broadcast actions are built by appending a suffix such as action.LOAD or
     * broadcast.ERROR to this prefix, so senders and receivers must use it exactly.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2" + ".PlaylistManager.";
    }

    /**
     * Static so the playlist outlives each service instance, which IntentService stops once its
     * queue is empty; EXPAND and SAVE read it, and LOAD and EXPAND replace it on success.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * Set on the main thread by a CANCEL intent and read on the worker thread, hence volatile;
     * nothing resets it, so it holds for the rest of this instance's life.
     */
    private volatile boolean cancelled = false;
    /**
     * Mirrors the last value passed to setStatus; the broadcasts read this field, while the static
     * queries read the copy in shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds whichever loader ran last, for loading or for saving, so that onStartCommand and
     * onDestroy can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;

    private LocalBroadcastManager localBroadcastManager;


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    /**
     * Max age 0 makes loadPlaylist accept a stored playlist of any age; an intent without this
     * extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(Context packageContext, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
                packageContext, Shoutcastradio_1578042929_b6448f8de2_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", (long)0);
        return intent;
    }

    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        // EXPANDING counts as loading here and as saving in isSaving, since an expansion can end
        // in a save.
        return ((currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return ((currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING));
    }


    /**
     * Returns UNKNOWN when no status has been written yet; otherwise the stored enum name is
     * turned back into a constant with valueOf.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2"  + ".PlaylistManager", MODE_PRIVATE);
        if (null != prefs) {
            String statusKey = "STATUS";
            if (prefs.contains(statusKey)) {
                String statusName = prefs.getString(statusKey, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusName);

            }
        }
        return status;
    }

    public Shoutcastradio_1578042929_b6448f8de2_PlaylistManager() {
        super("Shoutcastradio_1578042929_b6448f8de2_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader is left to finish while the status is SAVING, so stopping the service does not
        // cut off a save; an unfinished expander is cancelled whatever the status.
        if ((status != PlaylistStatus.SAVING) && (loader != null)
                && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (null != expander && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                // LOADING is stored first so isLoading reports true for the whole load, even
                // before loadPlaylist starts.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                // Example: with no extra, maxAge is 86,400,000 ms, so a playlist stored 25 hours
                // ago (90,000,000 ms) is reported STALE.
                final long maxAge = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                if ((null != filename) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a CANCEL that arrives during
                    // the load wins even if a playlist was read; loadPlaylist leaves a cancelled
                    // load at LOADING, and it becomes CANCELLED_LOADING here.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (null != playlist) {
                        loadedPlaylist = playlist;
                        if (null != loadedPlaylist) {
                            broadcastPlaylistLoaded(playlist.id, filename);
                        }
                    }
                    else {
                        // The status set by loadPlaylist, such as STALE or NOT_FOUND, travels in
                        // this broadcast.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
                else {
                    // A null or empty filename is rejected before any loader is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }

            else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = null;
                // A local copy, so the steps below all use the same playlist even though the
                // static field is replaced further down.
                Playlist loaded = loadedPlaylist;
                String expandedFilename = null;
                boolean saveAfterExpanding = false;
                if (null != loaded) {
                    final String filesKey = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
                    // The four resource-id extras default to 0; each must name a string array
                    // resource, because getStringArray throws Resources.NotFoundException for an
                    // id it cannot find.
                    final int filesResId = intent.getIntExtra(filesKey, 0);
                    final String titlesKey = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
                    final int titlesResId = intent.getIntExtra(titlesKey, 0);
                    final String descriptionsKey = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
                    final int descriptionsResId = intent.getIntExtra(descriptionsKey, 0);
                    final String trackTypesKey = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
                    final int trackTypesResId = intent.getIntExtra(trackTypesKey, 0);

                    final String filenameKey = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
                    expandedFilename = intent.getStringExtra(filenameKey);
                    final String saveAfterExpandingKey = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
                    // Only an empty filename turns saving off; a null filename still reads the
                    // flag, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(expandedFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra(saveAfterExpandingKey, false);
                    }

                    // A CANCEL that came in before the expansion began stops here without building
                    // anything.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loaded.id);
                        return;
                    }
                    else if (null != loaded) {
                        final Resources resources = getResources();
                        if (null != resources) {
                            // The expander is stored in the field before the work starts so
                            // onStartCommand and onDestroy can cancel it while addTracks runs.
                            expander = new Playlist.PlaylistExpander(loaded.id,
                                    loaded.title);
                            if (null != expander) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Copies the loaded playlist's settings onto the expander; the
                                // folder becomes its key.
                                expander.shuffleMode = loaded.shuffleMode;
                                expander.repeatMode = loaded.repeatMode;
                                expander.key = loaded.folder;
                                expander.ownerClassName = loaded.ownerClassName;

                                expanded = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked before the result so a cancelled expansion is reported as
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if ((null != expander) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loaded.id);
                        return;
                    }
                    else if (null != expanded) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the playlist as it was before expansion, and
                        // loadedPlaylist is replaced only after that call.
                        AudioService.onPlaylistExpanded(loaded);
                        if (null != expanded) {
                            loadedPlaylist = expanded;
                            broadcastPlaylistExpanded(expanded.id);
                        }

                        // Saving moves the status from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING, each with its own broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, expandedFilename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, loaded.id);
                    }
                }
                else {
                    // EXPAND with nothing loaded fails at once, with neither filename nor playlist
                    // id in the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                // Saves whatever is in the static playlist; when none is loaded, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            }

            else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // Ignore. We handle this in onStartCommand(...).
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here because onStartCommand runs on the main thread as soon as the
        // intent arrives, while onHandleIntent would see it only after the current job finished.
        if ((null != intent)
                && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
            cancelled = true;
            if (null != loader) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (null != expander) {
                expander.cancel();
            }

            // Force the service to stop here. If onHandleIntent(...) still runs
            //  before the service stops, it sets the CANCELLED_* status itself.
            stopSelf();
        }
        // The CANCEL intent is still passed on, so it is queued and later ignored by
        // onHandleIntent; other intents are queued for the worker thread.
        int serviceStartMode = super.onStartCommand(intent, flags, startId);
        return serviceStartMode;
    }

    private void broadcastPlaylistLoaded(String playlistId, String filename) {
        Intent intent = new Intent();
        intent.setAction(
                getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
                getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(
                getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status name so receivers can tell why nothing was loaded.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(
                getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Every error and cancellation goes out under this one action; the status extra tells which
     * step failed, and the filename and playlist id extras are added only when non-null, so
     * receivers must allow them to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(
                getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
        if (null != filename) {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        }
        if (null != playlistId) {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Updates both the field and shared preferences, so the static queries and the broadcasts
     * agree after each step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String statusKey, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578042929_b6448f8de2" + ".PlaylistManager", MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously on the worker thread, so the new status is stored
                // before the next step or broadcast.
                editor.commit();
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (null != loader) {
            try {
                // The time is taken before load so the age is measured from the start of this
                // fetch.
                final long thisFetchTime = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled loader sets no status here, leaving LOADING for onHandleIntent to
                // turn into CANCELLED_LOADING.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long lastFetchTime = loader.timestamp;
                    // Example: maxAge 86,400,000 and a timestamp 90,000,000 ms old give STALE; a
                    // timestamp later than thisFetchTime gives a negative age, also STALE when
                    // maxAge is positive.
                    long age = thisFetchTime - lastFetchTime;
                    // A non-positive maximum age accepts a playlist of any age
                    if ((maxAge > 0) && ((age < 0) || (age > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
                else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass; in
                // the other order it would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, a null filename and an empty filename all skip the save and fall to
        // ERROR_SAVING below.
        if ((null != playlist) && (null != filename) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loader field with one that saves, so a CANCEL during the save marks
            // this loader, though onDestroy leaves it alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (null != loader) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    // Returning here keeps a successful save from reaching the error report below.
                    return;
                }
                catch (IOException e) {
                    // Fall through
                    e.printStackTrace();
                }
            }
        }

        // Reached on rejected input and on an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

}
