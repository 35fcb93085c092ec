/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picked by the intent action, and reports each outcome as a local broadcast. Every status change
 * goes through setStatus, which keeps it in a field and also writes it to shared preferences, so
 * the static isLoading, isExpanding and isSaving checks can read it from any context. The loaded
 * or expanded playlist sits in a static field shared by all instances, so EXPAND and SAVE act on
 * whatever LOAD, an earlier EXPAND or setCurrentPlaylist left there. A CANCEL intent is handled in
 * onStartCommand before queuing: it flags the running loader or expander and stops the service.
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

public class Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager extends IntentService {
    /**
     * Static, so it lasts beyond one service instance; a successful LOAD or EXPAND and
     * setCurrentPlaylist write it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status;
    /**
     * The loader and expander of the current job are volatile because the worker thread creates
     * them while onStartCommand and onDestroy, on the main thread, read them to cancel them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a CANCEL intent on the main thread; onHandleIntent checks it after a load and before
     * an expansion is built.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Builds a LOAD intent for this service; its max age of 0 makes loadPlaylist accept a saved
     * playlist however old it is.
     */
    static Intent createLoadIntent(final Context context, final String path) {
        final Intent i = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.class);
        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", path);
        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }
    
    /**
     * Returns null when the load is cancelled, fails, is stale, is not found or throws
     * IOException. On cancel the status is left as the caller set it, normally LOADING.
     */
    private Playlist loadPlaylist(final String path, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // started, not from when the file finished reading.
                final long now = System.currentTimeMillis();
                this.loader.load(this, path);
                // A cancelled load returns without touching the status, so onHandleIntent can
                // still see the cancel on the loader and report CANCELLED_LOADING.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                // A max age of zero or less accepts a saved playlist of any age
                final long age = now - this.loader.timestamp;
                // Example: with a max age of 86400000 and a file saved two hours ago, age is
                // 7200000 and the playlist is accepted; a timestamp in the future gives a negative
                // age and counts as stale unless the max age is zero or less.
                if (maxAgeMilliSecs <= 0L || (age >= 0L && age <= maxAgeMilliSecs)) {
                    playlist = this.loader.getPlaylist(this);
                    this.setStatus(PlaylistStatus.FRESH);
                    // AudioService hears of the playlist here, before onHandleIntent makes it the
                    // current playlist and sends PLAYLIST_LOADED.
                    AudioService.onPlaylistLoaded(playlist);
                }
                else {
                    this.setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // or a missing file would be reported as ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e2) {
                e2.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Common prefix of this service's action and broadcast names, for building or matching them
     * elsewhere.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.";
    }
    
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.currentPlaylist = currentPlaylist;
    }
    
    /**
     * Writes the playlist through a PlaylistLoader wrapped around it; success sends
     * PLAYLIST_SAVED, while a null playlist, a null or empty filename, or an IOException all fall
     * through to ERROR_SAVING and an ERROR broadcast with the filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.sendSavedBroadcast(filename);
                // Returning here is what keeps a successful save away from the error path below.
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.sendErrorBroadcast(filename, null);
    }
    
    private void persistStatus(final String valueName, final PlaylistStatus value) {
        // commit writes synchronously, so a readStatus call made right after setStatus sees the
        // new value.
        final SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(valueName, value.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The ERROR broadcast always carries the current status, which tells receivers which step
     * failed or was cancelled; filename and playlist id are added only when not null.
     */
    private void sendErrorBroadcast(final String filename, final String playlistId) {
        final Intent i = new Intent();
        i.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.ERROR");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(i);
    }
    
    private void sendSavedBroadcast(final String filename) {
        final Intent i = new Intent();
        i.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_SAVED");
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        this.broadcastManager.sendBroadcast(i);
    }
    
    static Playlist getCurrentPlaylist() {
        return Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.currentPlaylist;
    }
    
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts as loading too, so callers see a busy state for the whole LOAD then EXPAND
     * sequence.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * SAVING and EXPANDING both count as saving here.
     */
    static boolean isSaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    /**
     * Returns UNKNOWN when no status has been stored yet; valueOf expects the stored string to be
     * the name of an existing PlaylistStatus constant, which persistStatus guarantees by writing
     * value.name().
     */
    private static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Every status change goes through here so the field, used in broadcasts, and the stored copy,
     * used by the static checks, stay the same.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }
    
    public Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager() {
        super("Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; every send in this class uses it, so the broadcasts
        // stay inside the app.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A running save is left alone, so destroying the service does not mark the loader
        // cancelled in the middle of writing a file.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the extras are read, so isLoading is true for the whole
                // request, including the empty-filename error path.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                // Without the extra, the max age defaults to 86400000 ms, which is one day;
                // createLoadIntent always sets 0 instead.
                final long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.sendErrorBroadcast(filename, null);
                }
                else {
                    final Playlist playlist = this.loadPlaylist(filename, maxAgeMilliSecs);
                    // Any cancel signal wins over the load result, so a playlist that did load is
                    // dropped if a CANCEL arrived meanwhile.
                    if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.sendErrorBroadcast(filename, null);
                    }
                    else if (playlist != null) {
                        if (playlist != null) {
                            final Intent i = new Intent();
                            i.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            i.addCategory("android.intent.category.DEFAULT");
                            // Stored as the current playlist before the broadcast, so receivers
                            // can fetch it with getCurrentPlaylist as soon as they hear
                            // PLAYLIST_LOADED.
                            Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.currentPlaylist = playlist;
                            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcastManager.sendBroadcast(i);
                        }
                    }
                    else {
                        final Intent i = new Intent();
                        i.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory("android.intent.category.DEFAULT");
                        // The status gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
                        i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                        this.broadcastManager.sendBroadcast(i);
                    }
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is stored before anything else, so isLoading and isSaving report busy
                // while the expansion runs.
                this.setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.currentPlaylist;
                if (playlist != null) {
                    final String playlistId = playlist.id;
                    // The four resource ids name string arrays whose entries addTracks turns into
                    // tracks; a missing extra gives 0.
                    final int filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename2 = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs the SAVE_AFTER_EXPANDING flag and is turned off
                    // for an empty filename; a null filename still passes here and is rejected
                    // later by savePlaylist.
                    final boolean savePlaylist = "".equals(filename2) ? false : intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A cancel that arrived before this point ends the request before any
                    // resources are read.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendErrorBroadcast(null, playlist.id);
                        return;
                    }
                    else if (playlist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
                            if (this.expander != null) {
                                final String[] filenames = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] typeStrings = resources.getStringArray(trackTypesResId);
                                // The expanded playlist keeps the settings of the current one
                                this.expander.description = playlist.description;
                                this.expander.artist = playlist.artist;
                                this.expander.imageUrl = playlist.imageUrl;
                                this.expander.album = playlist.album;
                                this.expander.key = playlist.folder;
                                this.expander.ownerClassName = playlist.ownerClassName;
                                expandedPlaylist = this.expander.addTracks(filenames, titles, descriptions, typeStrings).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so even a built playlist is
                    // dropped if the expander was cancelled meanwhile.
                    if (this.expander != null && this.expander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.sendErrorBroadcast(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        if (expandedPlaylist != null) {
                            final Intent i = new Intent();
                            i.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory("android.intent.category.DEFAULT");
                            // The expanded playlist replaces the current one before the broadcast,
                            // so receivers and any later SAVE work with the expanded version.
                            Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.currentPlaylist = expandedPlaylist;
                            i.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            this.broadcastManager.sendBroadcast(i);
                        }
                        // The save runs on this same worker call, after the EXPANDED broadcast,
                        // and sets its own SAVING then SAVED or ERROR_SAVING status.
                        if (savePlaylist) {
                            this.savePlaylist(expandedPlaylist, filename2);
                        }
                    }
                    else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.sendErrorBroadcast(null, playlistId);
                    }
                }
                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor playlist id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.sendErrorBroadcast(null, null);
                }
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                // SAVE writes whatever is current to the filename extra; savePlaylist sets SAVING
                // again and handles a null playlist or filename.
                this.savePlaylist(Shoutcastradio_1578022176_9f0daaeb11_PlaylistManager.currentPlaylist, intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.CANCEL".equals(action)) {}
        }
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Cancelling is handled here so it is not queued behind the running work
        if (intent != null && "com.mivorio.dev516441.app513259.Shoutcastradio_1578022176_9f0daaeb11.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // The flag, the loader state and the expander cancel together let the worker thread
            // notice the cancel at its next check, whichever step it is in.
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            // Stopping the service makes onDestroy run, which repeats the cancel for a loader or
            // expander still pending or running.
            this.stopSelf();
        }
        // The CANCEL intent is still handed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
