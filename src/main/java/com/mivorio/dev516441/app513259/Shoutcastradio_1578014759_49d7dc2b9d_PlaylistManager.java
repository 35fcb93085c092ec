/*
 * IntentService that loads, expands and saves the shared current playlist on its worker thread,
 * picking the job from the intent action built on getActionPrefix(). Each job records its progress
 * as a PlaylistStatus both in the status field and in private SharedPreferences under "STATUS", so
 * the static isLoading, isSaving and isExpanding queries can read it through any ContextWrapper.
 * Results go out as local broadcasts with filename, playlist id or status extras, and a loaded or
 * expanded playlist replaces the static currentPlaylist. CANCEL is acted on in onStartCommand, so
 * it reaches the job already running; onDestroy also cancels unless a save is under way.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev516441.app513259.Playlist.PlaylistExpander;
import com.mivorio.dev516441.app513259.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager extends IntentService
{
    /**
     * The string is the name IntentService gives its worker thread.
     */
    public Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager() {
        super("Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager");
    }
    /**
     * Last status passed to setStatus; volatile because the worker thread writes it while
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcastManager;

    /**
     * Loader and expander of the latest job; volatile so that onStartCommand and onDestroy, on the
     * main thread, see the objects the worker thread created.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;

    /**
     * Set by a CANCEL intent and never cleared in this class, so it stays true for the rest of
     * this service instance; LOAD checks it after loading, EXPAND before expanding.
     */
    private volatile boolean cancelled;

    /**
     * Every action and broadcast string is this prefix plus a suffix such as action.LOAD or
     * broadcast.ERROR.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259" + ".Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager.";
    }

    /**
     * Builds an explicit LOAD intent for this service; the max age of 0 turns off the staleness
     * check in loadPlaylist.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + "action.LOAD", null,
                context,
                Shoutcastradio_1578014759_49d7dc2b9d_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
        return intent;
    }

    /**
     * Static, so it outlives the service instance; EXPAND and SAVE read it, and a successful load
     * or expand replaces it.
     */
    private static Playlist currentPlaylist;

    /**
     * Returns the playlist or null. A failure sets ERROR_LOADING, NOT_FOUND or STALE; a plain
     * cancel leaves LOADING, which onHandleIntent then turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load, so the time spent loading does not count toward
                // the age.
                long tooOld = System.currentTimeMillis();
                loader.load(this, filename);
                // Returns null on cancel or failure; a failure sets ERROR_LOADING.
                if (loader.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                if (loader.isCancelled() || loader.hasFailed())
                    return null;
                long age = tooOld - loader.timestamp;
                // A timestamp in the future (negative age) is also stale. For example, with a
                // 24-hour limit, a playlist loaded 25 hours ago gives STALE.
                if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                Playlist playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told of the load here, while currentPlaylist is only replaced
                // later, in broadcastPlaylistLoaded.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
     * broadcast, never reaching SAVING; otherwise a save ends as SAVED plus a saved broadcast, or
     * as ERROR_SAVING plus an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The new loader replaces the field that CANCEL acts on; onDestroy leaves it alone while
        // status is SAVING.
        loader = new PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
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

    private void broadcastPlaylistSaved(String filename) {
        Intent bi = new Intent();
        bi.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(bi);
    }
    
    /**
     * Sends the current status name, so callers set the status first; filename and playlist id
     * extras are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bi = new Intent();
        bi.setAction(getActionPrefix() + "broadcast.ERROR");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.PLAYLIST_ID", playlistId);
        broadcastManager.sendBroadcast(bi);
    }

    /**
     * Every status change goes through here so that the field and the stored copy match; the
     * static queries read only the stored copy.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * commit returns only after the write is done, unlike apply.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app513259" + ".Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXPANDING counts as both saving and loading, so isSaving and isLoading are both true during
     * an expand.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns UNKNOWN when no status was ever stored; valueOf throws IllegalArgumentException if
     * the stored name matches no PlaylistStatus constant.
     */
    private static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev516441.app513259" + ".Shoutcastradio_1578014759_49d7dc2b9d.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The broadcast manager is created before any intent is handled, and every broadcast helper
     * uses it without a null check.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * A save is left to finish, but otherwise a running or pending loader is marked CANCELLED; the
     * expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order; LOAD, EXPAND and SAVE each
     * set their in-progress status before any other work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME");
                // Without this extra the limit is 86400000 ms, which is 24 hours; createLoadIntent
                // always sets it to 0.
                long maxAge = intent.getLongExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || "".equals(filename)) {
                    // nothing to load
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancel is checked only once loading returns, so even a playlist that did load is
                // reported as CANCELLED_LOADING; a cancelled expander left from an earlier EXPAND
                // in this instance also counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (playlist == null) {
                    // nothing to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // The id is read before expanding so that every error broadcast names the playlist
                // that was asked for.
                String originalPlaylistId = playlist.id;
                // Each id names a string-array resource; the four arrays go to addTracks in this
                // order: files, titles, descriptions, track types.
                int filesId = intent.getIntExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesId = intent.getIntExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsId = intent.getIntExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesId = intent.getIntExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME");
                boolean saveAfterExpanding = false;
                // A null filename also passes this test, so SAVE_AFTER_EXPANDING is still read;
                // savePlaylist then turns the null filename into ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                }
                Playlist expanderPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                    return;
                } else if (playlist != null) {
                    Resources resources = this.getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(playlist.id, playlist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesId);
                            String[] titles = resources.getStringArray(titlesId);
                            String[] descriptions = resources.getStringArray(descriptionsId);
                            String[] trackTypes = resources.getStringArray(trackTypesId);
                            // Besides id and title from the constructor, the expander takes the
                            // playlist's folder as key and its owner class name.
                            expander.key = playlist.folder;
                            expander.ownerClassName = playlist.ownerClassName;
                            // A null result from build leads to ERROR_EXPANDING below.
                            expanderPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                    return;
                }
                if (expanderPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService receives the original playlist object, while the broadcast and
                    // currentPlaylist receive the newly built one.
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastPlaylistExpanded(expanderPlaylist);
                    // The save runs after currentPlaylist has become the expanded playlist, and
                    // moves status from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expanderPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                }
            } else if ((getActionPrefix() + "action.SAVE").equals(action)) {
                // SAVING is set here and again inside savePlaylist; a null currentPlaylist or
                // filename still ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * currentPlaylist is replaced before the broadcast is sent, so receivers calling
     * getCurrentPlaylist see the expanded playlist.
     */
    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent bi = new Intent();
            bi.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(bi);
        }
    }

    /**
     * Like the expand broadcast, currentPlaylist is set before sending, here with both the
     * filename and the playlist id as extras.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent bi = new Intent();
            bi.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            bi.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME", filename);
            bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            broadcastManager.sendBroadcast(bi);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent bi = new Intent();
        bi.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
        bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.STATUS", status.name());
        bi.putExtra("com.mivorio.dev516441.app513259" + ".PlaylistManager.extra.FILENAME", filename);
        broadcastManager.sendBroadcast(bi);
    }

    /**
     * Runs on the main thread as each intent arrives, before super queues it, which is why CANCEL
     * can stop a job the worker thread is running; the CANCEL intent is still queued and matches
     * an empty branch in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id asks to stop the service whichever start request
                // came last.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
