/*
 * A background service that loads, expands and saves one playlist on its worker thread in response
 * to LOAD, EXPAND and SAVE intents, and reports each outcome through local broadcasts. Every step
 * records a PlaylistStatus both in the volatile status field and in shared preferences, so the
 * static isLoading, isSaving and isExpanding checks can read progress from any context. A
 * successful load or expand replaces the static currentPlaylist, which EXPAND and SAVE then
 * operate on; EXPAND with no current playlist fails with ERROR_EXPANDING. A CANCEL intent is
 * caught in onStartCommand on the main thread and sets flags that the worker checks after each
 * long step.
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

public class Shoutcastradio_1578020683_904674e4ee_PlaylistManager extends IntentService {
    /**
     * Last status passed to updateStatus; volatile because the worker thread writes it while
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand and read by the worker in onHandleIntent, so
     * it must be volatile to be seen across threads.
     */
    private volatile boolean cancelled;
    /**
     * Replaced on every load and save; CANCEL and onDestroy mark it cancelled by writing its state
     * directly.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager localBroadcaster;
    /**
     * Static, so the playlist survives between intents and across service instances.
     */
    private static Playlist currentPlaylist;

    /**
     * Builds an explicit LOAD intent. The max age of 0 disables the staleness check in
     * loadPlaylist, because that check needs maxAgeMs > 0; only an intent without this extra gets
     * the 24-hour default.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent ret = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.LOAD",
                null, context, Shoutcastradio_1578020683_904674e4ee_PlaylistManager.class);
        ret.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        ret.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return ret;
    }

    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the data is
     * fresh enough. Otherwise it returns null with status set to STALE, ERROR_LOADING or
     * NOT_FOUND; a cancelled load leaves status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist ret = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is read before loading, so the age is measured from when the request
                // started and not from when the read finished.
                long nowTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long ageMs = nowTime - loader.timestamp;
                    // Example: maxAgeMs 86400000 and a timestamp 25 hours old give ageMs 90000000,
                    // which is over the limit, so the result is STALE and null. A negative age,
                    // meaning a timestamp in the future, also counts as stale.
                    if ((maxAgeMs > 0) && ((ageMs < 0) || (ageMs > maxAgeMs))) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        ret = loader.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService is notified here, before onHandleIntent sets
                        // currentPlaylist and sends PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(ret);
                    }
                } else if (loader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }

    /**
     * Validates the input, then writes through a loader that wraps the playlist and broadcasts
     * PLAYLIST_SAVED or ERROR. A null playlist or a null or empty filename produces ERROR_SAVING
     * and an error broadcast that carries the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        updateStatus(PlaylistStatus.SAVING);
        // While status is SAVING, onDestroy leaves this loader alone, so a save is allowed to
        // finish.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            updateStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the persisted copy in step; the static status queries read only the
     * persisted copy.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failures apart through this extra, which holds the status set just before
        // the call, such as NOT_FOUND or ERROR_SAVING.
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        localBroadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        localBroadcaster.sendBroadcast(intent);
    }

    /**
     * The preferences file is private (mode 0). commit writes synchronously, so the new status is
     * stored before the worker moves on.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    static boolean isExpanding(ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, so during an expand both checks
     * report busy.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager", 0);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name.
            ret = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return ret;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The common prefix shared by the action and broadcast strings in this class.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.";
    }

    public Shoutcastradio_1578020683_904674e4ee_PlaylistManager() {
        // The name given to the worker thread.
        super("Shoutcastradio_1578020683_904674e4ee_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts depend on this being set. The framework calls onCreate before any
        // onHandleIntent.
        localBroadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /* called when the service is no longer used and is being destroyed */
    @Override
    public void onDestroy() {
        // A save in progress is left to run. A pending or running load is marked cancelled, and a
        // pending or running expander is cancelled whatever the status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Handles each queued intent on the service's worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                long maxAgeMs = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L); // default max age is 24 hours

                // An empty or missing filename fails at once with ERROR_LOADING and never reaches
                // the loader.
                if ((filename == null) || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeMs);
                // Checked after the load because CANCEL can arrive on the main thread during it. A
                // cancel wins even when the load returned a playlist.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Reaching here without a cancel means status holds NOT_FOUND, STALE or
                // ERROR_LOADING, which is sent in the STATUS extra.
                if (playlist == null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                    localBroadcaster.sendBroadcast(broadcast);
                    return;
                }

                Intent broadcast = new Intent();
                broadcast.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is replaced only on success, so a failed load keeps the previous
                // playlist for EXPAND and SAVE.
                currentPlaylist = playlist;
                broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                localBroadcaster.sendBroadcast(broadcast);
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.EXPAND".equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);

                // playlist being expanded
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured before expansion so that error broadcasts name the playlist that was
                // being expanded.
                String oldPlaylistId = playlist.id;

                // An absent extra leaves 0, and getStringArray rejects that with
                // Resources.NotFoundException.
                int filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                // A null filename passes the empty-string test, so a requested save then goes to
                // savePlaylist, which reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename)
                        && intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                Playlist newPlaylist = null;
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The expander copies the current playlist's metadata; its key comes from
                        // the playlist's folder.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] tracks = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.title = playlist.title;
                            expander.author = playlist.author;
                            expander.description = playlist.description;
                            expander.imageUrl = playlist.imageUrl;
                            expander.key = playlist.folder;
                            expander.ownerClassName = playlist.ownerClassName;
                            // The four arrays are passed side by side in the order tracks, titles,
                            // descriptions, track types.
                            newPlaylist = expander.addTracks(tracks, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after the build because CANCEL can call expander.cancel() from the main
                // thread while tracks are being added.
                if ((expander != null) && expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }

                if (newPlaylist != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the playlist as it was before expansion;
                    // currentPlaylist is switched afterwards.
                    AudioService.onPlaylistExpanded(playlist);
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    if (newPlaylist != null) {
                        currentPlaylist = newPlaylist;
                        broadcast.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.id);
                        localBroadcaster.sendBroadcast(broadcast);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, oldPlaylistId);
                    return;
                }
                // The save runs on the same worker thread, so status goes EXPANDED, then SAVING,
                // then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(newPlaylist, filename);
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.SAVE".equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578020683_904674e4ee.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service also triggers onDestroy, which repeats the loader and
                // expander cancellation.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
