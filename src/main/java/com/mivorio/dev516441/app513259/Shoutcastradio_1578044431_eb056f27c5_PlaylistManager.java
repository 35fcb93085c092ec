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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 * Use the {@link #buildLoadIntent} factory method to create
 * intents to load a playlist
 */
public class Shoutcastradio_1578044431_eb056f27c5_PlaylistManager extends IntentService {

    public static final String ACTION_BASE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044431_eb056f27c5." +
            "PlaylistManager.";
    
    /**
     * 1000*60*60*24 = 86,400,000 ms, which fits in an int before widening to long. It applies only
     * when a load intent has no age extra. buildLoadIntent always passes 0, which turns the age
     * check off.
     */
    public static final long DEFAULT_MAX_LOAD_AGE_IN_MILLISECS = 1000 * 60 * 60 * 24; // 24 hours
    
    // IntentService action names
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
  
    // Broadcast action names
    public static final String BROADCAST_BASE = ACTION_BASE + "broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    
    // Intent extra names
    public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_LOAD_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    // SharedPreferences name
    public static final String PLAYLIST_MANAGER_PREFERENCES = "com.mivorio.dev516441.app513259." +
            "Shoutcastradio_1578044431_eb056f27c5.PlaylistManager";
    public static final String PREFERENCE_STATUS = "STATUS";
    
    /**
     * Runs on both the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent). setStatus also persists it so readStatus can see it without a service
     * instance.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Written on the worker thread and read on the main thread to cancel work in progress, hence
     * volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Once set by ACTION_CANCEL it stays true for this service instance, so any later load or
     * expand on the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    
    /**
     * Static so it outlives the service instance between requests. It is the source playlist for
     * ACTION_EXPAND and ACTION_SAVE.
     */
    private static Playlist loadedPlaylist;
    
    /**
     * Creates the service with the name of its worker thread.
     */
    public Shoutcastradio_1578044431_eb056f27c5_PlaylistManager() {
        super("Shoutcastradio_1578044431_eb056f27c5_PlaylistManager");
    }

    /**
     * Get the prefix used to identify intent actions produced by this
     * IntentService 
     * @return intent action name prefix
     */
    public static String getActionPrefix() {
        return ACTION_BASE;
    }

    /**
     * A LOAD of the given file that accepts a saved playlist of any age (max age 0).
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_LOAD_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Return true if the Loaded Playlist is currently expanding
     */
    static boolean isExpanding(ContextWrapper cw) {
        // Reads the persisted status, not the field, so it works from any component whether or not
        // the service is running.
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true if the Loaded Playlist is currently saving or expanding
     */
    static boolean isSaving(ContextWrapper cw) {
        // EXPANDING counts as saving because an expand may end with a save.
        PlaylistStatus loadingStatus = readStatus(cw);
        return loadingStatus == PlaylistStatus.SAVING || loadingStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * return true if the playlist is currently loading or expanding 
     */
    static boolean isLoading(ContextWrapper cw) {
        // EXPANDING counts as loading as well as saving.
        PlaylistStatus loadingStatus = readStatus(cw);
        return loadingStatus == PlaylistStatus.LOADING || 
                loadingStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when no status was ever stored. PlaylistStatus.valueOf throws if the stored
     * string names no constant.
     */
    private static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = cw.getSharedPreferences(
                PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if(settings != null && settings.contains(PREFERENCE_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(
            		PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Get the most recently-loaded playlist. Will return null if a playlist has never 
     * been loaded
     * @return
     */
    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }
    
    /**
     * Store the argument as the most recently loaded playlist
     * @param playlist
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.loadedPlaylist = playlist;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // While SAVING, the loader field holds the loader that wraps the playlist being saved, so
        // it is not marked cancelled here.
        if(status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            // a load is in progress
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if(expander != null && (expander.isPending() || expander.isRunning())) {
            // an expand is in progress
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds an {@link Intent} that can be used to load a new Playlist
     * 
     * @see IntentService
     * @param context the context
     * @param filename the name of the local file in which the playlist is located
     * @return a load Intent
     */
    static Intent buildLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context,
                Shoutcastradio_1578044431_eb056f27c5_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // 0 disables the age check in loadPlaylist, so a stored file of any age is accepted.
        intent.putExtra(EXTRA_MAX_LOAD_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Load the playlist file from local storage and return a Playlist object.
     * Returns null if the file is missing, too old, could not be read or the load was cancelled
     * @param loadPlaylistFilename filename of the playlist
     * @param maxLoadAgeMilliSecs maximum age of the stored file; 0 or less accepts any age
     * @return
     */
    private Playlist loadPlaylist(String loadPlaylistFilename, long maxLoadAgeMilliSecs) {
        Playlist playlist = null;
        PlaylistStatus newStatus = null;
        // Stored in the field before load starts so onStartCommand and onDestroy can cancel it
        // while it runs.
        this.loader = new Playlist.PlaylistLoader();
        if(loader != null) {
            try {
                final long t0 = System.currentTimeMillis();
                loader.load(this, loadPlaylistFilename);
                // If the loader reports cancelled without throwing, no status is written here and
                // the caller's status is left as it was; a failure is recorded as ERROR_LOADING.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    // Age is measured from the start of the load. A negative age (timestamp in the
                    // future) also counts as stale. Example: max 86,400,000 and age 90,000,000
                    // gives STALE, and null is returned.
                    long age = t0 - loader.timestamp;
                    if(maxLoadAgeMilliSecs > 0 && (age < 0 || age > maxLoadAgeMilliSecs)) {
                        // loaded file was too old
                        newStatus = PlaylistStatus.STALE;
                    } else {
                        playlist = loader.getPlaylist(this);
                        // Written directly, so newStatus stays null and the write below is skipped
                        // on success.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (loader.hasFailed()) {
                    newStatus = PlaylistStatus.ERROR_LOADING;
                }
            } catch (FileNotFoundException e) {
                // A missing file is an expected outcome and is not logged.
                newStatus = PlaylistStatus.NOT_FOUND;
            } catch(IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_LOADING;
            }
            if(newStatus != null) {
                setStatus(newStatus);
            }
        }
        return playlist;
    }

    
    /**
     * Save a playlist to local file storage
     * @param savePlaylist
     * @param filename
     */
    private void savePlaylist(Playlist savePlaylist, String filename) {
        PlaylistStatus newStatus = null;
        // A null playlist or a null or empty filename falls through to ERROR_SAVING plus an error
        // broadcast.
        if(savePlaylist != null && filename != null && !"".equals(filename)) {
            // Persisted before the loader is replaced so onDestroy sees SAVING and leaves this
            // loader alone.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(savePlaylist);
            if(loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returns early so the error path below runs only on failure or invalid input.
                return;
            } catch(IOException e) {
                e.printStackTrace();
                newStatus = PlaylistStatus.ERROR_SAVING;
            }
        }
        if(newStatus != null) {
            setStatus(newStatus);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
        }
        broadcastError(filename, null);
    }

    /**
     * Record the playlist status and persist it in Shared Preferences
     * @param newStatus
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        // commit() writes synchronously, so readStatus sees the new value once this returns.
        persistStatus(PREFERENCE_STATUS, newStatus);
    }

    /**
     * Broadcast an intent to indicate that the PlaylistManager has saved the playlist to local 
     * file storage
     */
    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcast an intent signaling that a playlist error has occurred 
     * @param filename
     * @param playlistId
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the current status, so callers must call setStatus first.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(String name, PlaylistStatus newStatus) {
        SharedPreferences settings = getSharedPreferences(
                PLAYLIST_MANAGER_PREFERENCES, Context.MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString(name, newStatus.name());
                editor.commit();
            }
        } 
    }

    /**
     * Override to handle service requests: Load, Expand, or Save Playlist
     * 
     * @param intent intent containing the request information
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        PlaylistStatus newStatus = null;
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String loadPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
                long maxLoadAgeMilliSecs = intent.getLongExtra(
                                EXTRA_MAX_LOAD_AGE_MILLISECS, 
                                DEFAULT_MAX_LOAD_AGE_IN_MILLISECS);
                if(loadPlaylistFilename != null && !"".equals(loadPlaylistFilename)) {
                    playlist = loadPlaylist(loadPlaylistFilename, maxLoadAgeMilliSecs);
                    // Checked after loadPlaylist returns. Any cancellation wins over a loaded
                    // playlist, and loadedPlaylist is then left unchanged.
                    if(cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        newStatus = PlaylistStatus.CANCELLED_LOADING;
                        setStatus(newStatus);
                        broadcastError(loadPlaylistFilename, null);
                    } else if(playlist != null) {
                        if(playlist != null) {
                            // send broadcast to indicate that a new Playlist has been loaded
                            Intent bintent = new Intent();
                            bintent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bintent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast is sent so receivers calling
                            // getLoadedPlaylist get this playlist.
                            loadedPlaylist = playlist;
                            bintent.putExtra(EXTRA_FILENAME, loadPlaylistFilename);
                            bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(bintent);
                        }
                    } else {
                        // playlist failed to load - broadcast this to clients
                        Intent bintent = new Intent();
                        bintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bintent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever status loadPlaylist left, e.g. STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        bintent.putExtra(EXTRA_STATUS, status.name());
                        bintent.putExtra(EXTRA_FILENAME, loadPlaylistFilename);
                        broadcastManager.sendBroadcast(bintent);
                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist.
                    newStatus = PlaylistStatus.ERROR_LOADING;
                    setStatus(newStatus);
                    broadcastError(loadPlaylistFilename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion always works from the last loaded playlist. Without one, it ends at
                // ERROR_EXPANDING with no playlist id.
                Playlist sourcePlaylist = loadedPlaylist;
                if(sourcePlaylist != null) {
                    String playlistId = sourcePlaylist.id;
                    // Each id defaults to 0 when the extra is absent. Resources.getStringArray
                    // throws for an id that does not exist.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables saving. A null filename still enables it,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(filename)) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
                                false);
                    if(cancelled) {
                        newStatus = PlaylistStatus.CANCELLED_EXPANDING;
                        setStatus(newStatus);
                        broadcastError(null, sourcePlaylist.id);
                        return;
                    } else if (sourcePlaylist != null) {
                        Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before expand runs so a cancel arriving on the
                            // main thread can reach it.
                            this.expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.title);
                            if(expander != null) {
                                String files[] = r.getStringArray(filesResId);
                                String titles[] = r.getStringArray(titlesResId);
                                String descriptions[] = r.getStringArray(descriptionsResId);
                                String trackTypes[] = r.getStringArray(trackTypesResId);
                                expander.imageUrl = sourcePlaylist.imageUrl;
                                expander.album = sourcePlaylist.album;
                                expander.artist = sourcePlaylist.artist;
                                expander.genre = sourcePlaylist.genre;
                                expander.key = sourcePlaylist.folder;
                                expander.ownerClassName = sourcePlaylist.ownerClassName;
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    if (expander == null || !expander.isCancelled()) {
                        if (playlist != null) {
                            newStatus = PlaylistStatus.EXPANDED;
                            setStatus(newStatus);
                            AudioService.onPlaylistExpanded(sourcePlaylist);
                        } else {
                            newStatus = PlaylistStatus.ERROR_EXPANDING;
                        }
                        if (newStatus == PlaylistStatus.EXPANDED) {
                            if(playlist != null) {
                                // send broadcast to indicate that the Playlist has been expanded
                                Intent bintent = new Intent();
                                bintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                bintent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one, so a later
                                // ACTION_SAVE writes the expanded version.
                                loadedPlaylist = playlist;
                                bintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(bintent);
                            }
                            if(saveAfterExpanding) {
                                // Runs after loadedPlaylist is updated. Status moves from EXPANDED
                                // to SAVING, then to SAVED or ERROR_SAVING.
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(newStatus);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
              }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null loadedPlaylist or filename ends in ERROR_SAVING and an error broadcast.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handled here on the main thread rather than queued. IntentService runs one intent at a
        // time, so a queued cancel would wait until the current load or expand had finished.
        if(intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            this.cancelled = true;
            if(loader != null) {
                // a load is in progress
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if(expander != null) {
                // an expand is in progress
                expander.cancel();
            }
            // Stopping the service also runs onDestroy, which cancels any loader or expander still
            // pending or running.
            stopSelf();
        }
        
        // The cancel intent is still queued by super, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
