/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. A LOAD reads a stored playlist file, checks its
 * age against a limit and makes it the shared current playlist. An EXPAND builds a fuller playlist
 * from the current one plus four string-array resources, can save the result, and then replaces
 * the current playlist with it. A SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so the static
 * isLoading, isSaving and isExpanding checks can read it from any Context. A CANCEL is acted on in
 * onStartCommand rather than in the queue, so it can stop a loader or expander that is already
 * running.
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

public class Shoutcastradio_1578044779_853af667cc_PlaylistManager extends IntentService {
    /**
     * Name of the private preferences file. The only entry this class writes there is the STATUS
     * key, which holds a PlaylistStatus name.
     */
    private static final String PREFS_KEY = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager";
    private static final String STATUS = "STATUS";
    private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.EXPAND";    
    private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.action.CANCEL";
    private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.broadcast.ERROR";
    /**
     * Equals 86,400,000 ms. It applies only when a LOAD intent carries no max-age extra, which is
     * never the case for intents from createLoadIntent.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1 day
    
    /**
     * Both helpers are volatile because onHandleIntent assigns them on the worker thread, while
     * onStartCommand and onDestroy read them on the main thread to cancel them.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Set by a CANCEL request. A LOAD that finishes after it is reported as CANCELLED_LOADING, and
     * an EXPAND that reaches its cancel check after it ends before building anything.
     */
    private volatile boolean cancelled;
    
    /**
     * In-memory copy of the last status passed to setStatus. broadcastError and the not-loaded
     * broadcast send its name as the status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set in onCreate, which runs before any intent is handled, so every broadcast path can use
     * it. These broadcasts reach only receivers in this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /** Playlist last loaded, expanded or set by a caller. */ 
    private static Playlist currentPlaylist;

    /**
     * The name given to IntentService labels its worker thread.
     */
    public Shoutcastradio_1578044779_853af667cc_PlaylistManager() {
        super("Shoutcastradio_1578044779_853af667cc_PlaylistManager");
    }

    /** Get an intent to be used by the caller to load the playlist from the given file. */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578044779_853af667cc_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 turns off the age test in loadPlaylist, so a file loaded this way is
        // accepted however old its timestamp is.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /** Load the playlist from a local file. */ 
    private Playlist loadPlaylist(final String filename, final long maxAgeInMillisecs) {
        // Returns null whenever no playlist is produced, and the status then says why. It is
        // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the loader was cancelled without
        // failing.
        Playlist playlist = null;
        
        this.playlistLoader = new Playlist.PlaylistLoader();
        if (this.playlistLoader != null) {
            try {
                final long now = System.currentTimeMillis();

                this.playlistLoader.load(this, filename);                
                if (!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
                    final long ageOfPlaylist = now - this.playlistLoader.timestamp;
                    // Example: with a max age of 86,400,000, now = 100,000,000 and timestamp =
                    // 40,000,000 give an age of 60,000,000, so the playlist is kept. A timestamp
                    // later than now gives a negative age, which counts as stale whenever a max
                    // age is set.
                    if ((maxAgeInMillisecs > 0) && (ageOfPlaylist < 0 || (ageOfPlaylist > maxAgeInMillisecs))) {                        
                        // the stored playlist is older than the caller allows
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        // load the playlist
                        playlist = this.playlistLoader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before onHandleIntent stores it
                        // as the current playlist and sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (this.playlistLoader.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Every ACTION_ and BROADCAST_ string above starts with this prefix, while the EXTRA_ keys use
     * a shorter one.
     */
    public static String getActionPrefix() {
        return "com.mivorio.dev516441.app513259.Shoutcastradio_1578044779_853af667cc.PlaylistManager.";
    }
    
    /** Set the current playlist. */
    static void setCurrentPlaylist(final Playlist pl) {
        // The playlist set here is what the next EXPAND or SAVE request works on. A later
        // successful LOAD or EXPAND replaces it.
        currentPlaylist = pl;
    }

    /** Save the playlist to a local file. */ 
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;
        
        // A null playlist, a null filename or an empty filename skips the save and falls through
        // to ERROR_SAVING with an error broadcast.
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            this.setStatus(PlaylistStatus.SAVING);
            // The loader is kept in the field so onDestroy can see it, but onDestroy leaves it
            // alone while the status is SAVING.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null) {
                try {
                    this.playlistLoader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    saved = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Reached on bad input or when save throws. The error broadcast leaves out the filename
        // extra when the filename is null.
        if (!saved) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /** Record the status, also in the shared preferences. */
    private void setStatus(final PlaylistStatus status) {
        // The field is updated first, so a broadcast built right after this call carries the new
        // status.
        this.status = status;
        saveStatus(STATUS, status);
    }
    
    private void broadcastPlaylistSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED); 
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences settings = this.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made after setStatus returns
                // sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers must set the error status before calling. A null filename
     * or playlist id leaves that extra out.
     */
    private void broadcastError(final String filename, final String playlistId) {
        // notify listeners of the error
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR); 
        intent.addCategory(Intent.CATEGORY_DEFAULT);            
        intent.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);                
    }

    /**
     * Like isLoading and isSaving, this reads the stored status rather than asking a running
     * instance, so it works from any ContextWrapper.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /** Returns true iff the stored status is loading or expanding. */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return ( (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING) );
    }

    /** Returns true iff the stored status is saving or expanding. */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return ( (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING) );
    }

    /**
     * Gives UNKNOWN when no status has been stored yet. Otherwise it returns the last stored name,
     * which outlives the service, so after a run it may read SAVED or CANCELLED_LOADING.
     */
    private static PlaylistStatus getStatus(final ContextWrapper context) {
        // get status from preferences
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_KEY, MODE_PRIVATE);
        if ( (prefs != null) && (prefs.contains(STATUS)))
            status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));

        return status;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Created before onHandleIntent can run, because a service's onCreate precedes delivery of
        // any intent.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);   
    }
    
    /**
     * Runs on the main thread when the service stops. A running or pending loader is cancelled by
     * setting its state, unless the status is SAVING, which lets a save finish. A running or
     * pending expander is always cancelled.
     */
    @Override
    public void onDestroy() {
        // stop any load or expand operation that is in progress
        if ( (this.status != PlaylistStatus.SAVING) && (this.playlistLoader != null) && (this.playlistLoader.isRunning() || this.playlistLoader.isPending()))
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

        if ( (this.playlistExpander != null) && (this.playlistExpander.isRunning() || this.playlistExpander.isPending()))
            this.playlistExpander.cancel();

        super.onDestroy();
    }
    
    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so LOAD, EXPAND and
     * SAVE never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename, expandedFilename;
        long maxAgeInMillisecs;
        int filesResId, titlesResId, descriptionsResId, trackTypesResId;
        boolean saveAfterExpanding;
        String action;
        
        if (intent != null) {
            action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                Playlist playlist = null;

                // LOADING is stored before the filename is checked, so even a request with no
                // filename passes through LOADING before ERROR_LOADING.
                this.setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, a stored playlist older than one day is refused as STALE.
                maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ( (filename != null) && (!"".equals(filename)) ) {
                    playlist = loadPlaylist(filename, maxAgeInMillisecs);
                
                    // Cancellation is tested before the null result, because a cancelled load also
                    // returns null. The expander is included since CANCEL cancels both helpers.
                    if (this.cancelled || ((this.playlistLoader != null) && this.playlistLoader.isCancelled()) || ((this.playlistExpander != null) && this.playlistExpander.isCancelled())) {
                        // cancelled while loading
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        // load failed for some reason

                        // notify listeners that the playlist was not loaded
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED); 
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);            
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);                
                    } else {
                        
                        final String playlistId = playlist.id;
                        
                        // notify listeners that the playlist was loaded
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED); 
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);          
                        
                        // Stored before the broadcast is sent, so a receiver calling
                        // getCurrentPlaylist gets this playlist.
                        currentPlaylist = playlist;
                        
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
                        broadcastManager.sendBroadcast(broadcastIntent);                
                    }
                } else {
                    // no file name given
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {  
                Playlist expandedPlaylist;
                final Playlist unexpandedPlaylist;
                
                this.setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on the shared current playlist, which a prior LOAD or
                // setCurrentPlaylist must have supplied.
                unexpandedPlaylist = currentPlaylist;
                expandedPlaylist = null;
                
                if (unexpandedPlaylist != null) {
                    // Each id names a string-array resource read below. All four default to 0 when
                    // their extra is missing.
                    filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    
                    expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both a non-empty filename and the flag. A null
                    // filename passes this test and is then refused by savePlaylist, which records
                    // ERROR_SAVING.
                    saveAfterExpanding = (!"".equals(expandedFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    
                    // A CANCEL received before this point ends the request without building
                    // anything.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else {
                        if (unexpandedPlaylist != null) {
                            Resources res = getResources();
                            if (res != null) {                    
                                this.playlistExpander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.title);
                                if (this.playlistExpander != null) {
                                    final String[] filenames = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                                    
                                    // The expander carries over the source playlist's id, title,
                                    // description, image URL, author and owner class name, and
                                    // takes its folder as the key.
                                    this.playlistExpander.description = unexpandedPlaylist.description;
                                    this.playlistExpander.imageUrl = unexpandedPlaylist.imageUrl;
                                    this.playlistExpander.author = unexpandedPlaylist.author;
                                    this.playlistExpander.key = unexpandedPlaylist.folder;
                                    this.playlistExpander.ownerClassName = unexpandedPlaylist.ownerClassName;
                                    expandedPlaylist = this.playlistExpander.addTracks(filenames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    
                    // Cancellation takes priority over any result built before the expander was
                    // cancelled.
                    if ( (this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
                        // cancelled while expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                    } else if (expandedPlaylist != null) {
                        // expansion succeeded
                        this.setStatus(PlaylistStatus.EXPANDED);
                        
                        // AudioService receives the unexpanded playlist, before the current
                        // playlist is swapped for the expanded one.
                        AudioService.onPlaylistExpanded(unexpandedPlaylist);
                        
                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED); 
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);          
                            
                            // Replaced before the broadcast and the save, so receivers and
                            // savePlaylist both see the expanded playlist.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcastIntent);                            
                        }
                        
                        // save the expanded playlist if the caller asked for it
                        if (saveAfterExpanding) { 
                            // When saving is requested, the status runs EXPANDING, EXPANDED,
                            // SAVING, then SAVED or ERROR_SAVING. Listeners get the expanded
                            // broadcast before the saved or error one.
                            savePlaylist(expandedPlaylist, expandedFilename);
                        }
                    } else {
                        // expansion failed
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                    }
                } else {
                    // no playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    // No filename or playlist id is known here, so the error broadcast carries
                    // only the status.
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared current playlist, so a LOAD, EXPAND or setCurrentPlaylist must
                // have set it first. With no current playlist, the result is ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }        
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued. This lets a CANCEL
     * reach an operation already running on the worker thread instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        
        if (intent != null) {
            action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
                // The flag stays set for the rest of this instance's life.
                this.cancelled = true;
                
                // cancel any running operation
                if (this.playlistLoader != null)
                    this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                
                if (this.playlistExpander != null) {
                    this.playlistExpander.cancel();                    
                }

                // Stops the service, which leads to onDestroy and its cancellation of any helper
                // still running.
                this.stopSelf();
            }
        }
        
        // The CANCEL intent is still queued here, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
