/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. onHandleIntent dispatches on the
 * action: LOAD reads a file through a Playlist.PlaylistLoader and checks its age, EXPAND builds a
 * new playlist from the current one plus four string-array resources, and SAVE writes the current
 * playlist to a file. The static lastPlaylist is how the actions hand work to each other: LOAD and
 * a successful EXPAND replace it, while EXPAND and SAVE read it. Each setStatus call also stores
 * the status in shared preferences, so the static isLoading, isExpanding and isSaving checks work
 * from any component. CANCEL is acted on in onStartCommand, on the main thread, while the worker
 * may still be busy.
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

public class Shoutcastradio_1578018922_9e7d743c90_PlaylistManager
    extends IntentService
{
    /**
     * Written by a CANCEL intent on the main thread and read on the worker thread, hence volatile;
     * nothing in this class clears it, so it lasts for the life of this service instance.
     */
    private volatile boolean cancelled;
    /**
     * Created in onCreate, and every broadcast in this class goes through it, so broadcasting
     * depends on onCreate having run first.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * The expander of the most recent EXPAND, kept in a field so that onStartCommand and onDestroy
     * can cancel it from the main thread.
     */
    private volatile com.mivorio.dev516441.app513259.Playlist.PlaylistExpander expander;
    /**
     * Static, so the playlist outlives a single service instance and getLastPlaylist can read it;
     * EXPAND and SAVE act on whatever it holds when they run.
     */
    private static Playlist lastPlaylist;
    /**
     * Loader of the current LOAD or SAVE; savePlaylist also replaces it, which is why onDestroy
     * checks the status before cancelling it.
     */
    private volatile com.mivorio.dev516441.app513259.Playlist.PlaylistLoader loader;
    /**
     * In-memory copy of the status; the error and not-loaded broadcasts report this field's name
     * as their STATUS extra.
     */
    private volatile PlaylistStatus status;
    
    /**
     * The name passed to super names the worker thread; UNKNOWN is only set in memory here, and
     * nothing is stored until the first setStatus.
     */
    public Shoutcastradio_1578018922_9e7d743c90_PlaylistManager() {
        super("Shoutcastradio_1578018922_9e7d743c90_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }
    
    /**
     * Builds a LOAD intent addressed to this service; its maximum age of 0 makes loadPlaylist
     * accept the file however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent;
        intent = new Intent("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.LOAD", null, context, Shoutcastradio_1578018922_9e7d743c90_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }
    
    /**
     * Returns null when the load is cancelled, failed, stale, missing or hit an I/O error. If it
     * was cancelled without an exception, the status stays at LOADING from the caller; a failure
     * sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        
        loader = new Playlist.PlaylistLoader();
        try {
            if(loader != null) {
                // The time is taken before loading, so the age is measured from when the load
                // began, not from when reading finished.
                long curTime = System.currentTimeMillis();
                this.loader.load(this, filename);
                if(!this.loader.isCancelled()) {
                    if(!this.loader.hasFailed()) {
                        // Example: maxAgeMillis 86400000 and a timestamp 3600000 ms before curTime
                        // give age 3600000, which is inside the window, so the result is FRESH; a
                        // timestamp later than curTime gives a negative age, which counts as STALE
                        // unless maxAgeMillis is zero or less.
                        long age = curTime - this.loader.timestamp;
                        // a maximum age of zero or less accepts a playlist of any age
                        if(maxAgeMillis <= 0L || age >= 0L && age <= maxAgeMillis) {
                            // FRESH is stored and AudioService notified here; onHandleIntent then
                            // publishes the playlist and broadcasts it.
                            Playlist playlist = this.loader.getPlaylist(this);
                            this.setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(playlist);
                            return playlist;
                        } else {
                            this.setStatus(PlaylistStatus.STALE);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            }
        } catch(FileNotFoundException e) {
            this.setStatus(PlaylistStatus.NOT_FOUND);
        } catch(IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
        }
        
        return null;
    }
    
    /**
     * Every action and broadcast name in this class starts with this prefix; the extra keys use a
     * different prefix.
     */
    public static String getPrefix()
    {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.";
    }
    
    /**
     * Replaces the playlist that the next EXPAND or SAVE will use; it writes the static field
     * directly, not through the service's intent queue.
     */
    static void setLastPlaylist(Playlist playlist)
    {
        lastPlaylist = playlist;
    }
    
    /**
     * Writes the playlist through a new PlaylistLoader that wraps it. A null playlist, a null or
     * empty filename, or an IOException all end in ERROR_SAVING plus an error broadcast, and only
     * a completed save sends PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Storing the saving loader in the field keeps it visible to onDestroy, which leaves
            // it alone while the status is SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if(this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * The field is set before the stored copy, so the broadcast that follows any status change
     * reports the same value readStatus returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus("STATUS", status);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(intent);
    }
    
    /**
     * commit() writes synchronously, so the stored status is already updated before the broadcast
     * that follows, for any receiver that calls isLoading or a similar check.
     */
    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * The STATUS extra carries the reason, such as CANCELLED_LOADING or ERROR_EXPANDING; filename
     * and playlist id are added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(intent);
    }
    
    static boolean isExpanding(ContextWrapper wrapper)
    {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    static Playlist getLastPlaylist()
    {
        return lastPlaylist;
    }
    
    static boolean isLoading(ContextWrapper wrapper)
    {
        // Reads the stored status, so it needs no reference to a running service instance;
        // EXPANDING counts as loading here as well.
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSaving(ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Returns UNKNOWN when there are no preferences or no STATUS key yet, for example before any
     * action has run.
     */
    private static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
        // A running or pending loader is marked CANCELLED unless a save is under way, so
        // destroying the service does not cut a save short; a running or pending expander is
        // cancelled in every case.
        if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending()))) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending()))) {
            this.expander.cancel();
        }
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread for each queued intent, and every branch stores a status before
     * broadcasting its outcome; a SAVE after EXPAND adds a second broadcast, while CANCEL and
     * unknown actions do nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;
        String filename;
        int filesResId;
        int titlesResId;
        int descriptsResId;
        int trackTypesResId;
        boolean saveAfterExpanding;

        if(intent != null) {
            action = intent.getAction();
            if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before anything else, so isLoading turns true as soon as the
                // worker picks up the intent.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                // Without this extra, the maximum age defaults to 86400000 ms, which is 24 hours.
                long maxAge = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if(filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // A cancel that arrives while loading wins over the result: even a playlist
                    // that loaded is dropped and reported as CANCELLED_LOADING.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if(playlist != null) {
                        if(playlist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory("android.intent.category.DEFAULT");
                            // lastPlaylist is set before sending, so a receiver that calls
                            // getLastPlaylist gets the new playlist.
                            lastPlaylist = playlist;
                            loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                            loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                            this.broadcaster.sendBroadcast(loadedIntent);
                        }
                        return;
                    } else {
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                        // The status says why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
                        notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", this.status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
                        this.broadcaster.sendBroadcast(notLoadedIntent);
                        return;
                    }
                } else {
                    // A null or empty filename fails without creating a loader.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            }
            if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the playlist already held in lastPlaylist; if none is held,
                // control skips to the ERROR_EXPANDING broadcast that carries no filename or id.
                Playlist source = lastPlaylist;
                if (source != null) {
                    String playlistId = source.id;
                    // Each extra is a string-array resource id, and the four arrays go to
                    // addTracks in this order.
                    filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                    saveAfterExpanding = false;
                    // An empty filename turns saving off whatever the flag says; a null filename
                    // still reads the flag, and savePlaylist then rejects it with ERROR_SAVING.
                    if(!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedList = null;
                    // A cancel received before this point stops the expansion before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.id);
                        return;
                    } else if(source != null) {
                        Resources resources = this.getResources();
                        if(resources != null) {
                            this.expander = new Playlist.PlaylistExpander(source.id, source.title);
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new playlist takes the source's id and title through the
                                // constructor and copies its other metadata here; its tracks come
                                // from the four arrays.
                                this.expander.author = source.author;
                                this.expander.description = source.description;
                                this.expander.imageUrl = source.imageUrl;
                                this.expander.key = source.folder;
                                this.expander.ownerClassName = source.ownerClassName;
                                expandedList = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked after build(), so a cancel that lands during expansion discards the
                    // built list instead of publishing it.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if(expandedList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the source playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(source);
                        if(expandedList != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            // As with LOAD, lastPlaylist is updated before the broadcast, so
                            // receivers read the expanded list.
                            lastPlaylist = expandedList;
                            expandedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", expandedList.id);
                            this.broadcaster.sendBroadcast(expandedIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers get
                        // PLAYLIST_EXPANDED and then either PLAYLIST_SAVED or an error.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedList, filename);
                            return;
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    return;
                }
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            } else {
                if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.SAVE".equals(action)) {
                    setStatus(PlaylistStatus.SAVING);
                    // Saves whatever lastPlaylist holds at this moment; if none is held,
                    // savePlaylist reports ERROR_SAVING.
                    Playlist playlist = lastPlaylist;
                    filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
                    savePlaylist(playlist, filename);
                    return;
                } else {
                     // cancellation is handled in onStartCommand
                     if("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.CANCEL".equals(action)) {
                         return;
                     }
                }
            }
        }
        return;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread as each intent arrives, before IntentService queues it, so a
        // CANCEL can reach a loader or expander that the worker thread is using; the CANCEL intent
        // still goes to super and is later ignored by onHandleIntent.
        if ((intent != null) && ("com.mivorio.dev516441.app513259.Shoutcastradio_1578018922_9e7d743c90.PlaylistManager.action.CANCEL".equals(intent.getAction())))
        {
            this.cancelled = true;
            if (this.loader != null) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (this.expander != null) {
                this.expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
