/*
 * Runs playlist load, expand, save and cancel requests as an IntentService, handling queued
 * intents one at a time on a worker thread and reporting each outcome through local broadcasts.
 * The loaded or expanded playlist is kept in the static currentPlaylist. EXPAND and SAVE read it,
 * and other classes reach it through the static getter and setter. Every status change goes both
 * to the status field and to a private preferences file, so the static isExpanding-style checks
 * can read it from any context without a service instance. Cancellation arrives through
 * onStartCommand on the main thread and reaches the worker through the volatile cancelled flag and
 * the loader and expander fields.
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

public class Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager extends IntentService
{
    static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager.";
    /**
     * Name of the preferences file that keeps the last status under STATUS_FIELD, written by
     * saveStatusPref and read by readStatus.
     */
    static final String PREFS_FILE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017459_f1fa0ec1ca.PlaylistManager";
    
    static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    /**
     * Only EXPAND reads this; when true, the expanded playlist is saved to EXTRA_FILENAME after a
     * successful expansion.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    
    static final String ACTION_LOAD =  ACTION_PREFIX + "action.LOAD";
    static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    
    static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    
    /**
     * Carried by NOT_LOADED and ERROR broadcasts as the name of a PlaylistStatus constant.
     */
    static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	private static final String STATUS_FIELD = "STATUS";
    
	/**
	 * Static, so it outlives each service instance. A successful LOAD or EXPAND replaces it, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;
    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile. It holds the loader of the latest load or save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * A CANCEL request sets this and nothing resets it, so later intents handled by the same
     * instance also see it as set.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the NOT_LOADED broadcast read
     * it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Sends a max age of 0, which loadPlaylist treats as no age limit, so any stored copy is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String filename)
    {
	    final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager.class);
	    intent.putExtra(EXTRA_FILENAME, filename);
	    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
	    return intent;
    }
    
    public static String getActionPrefix()
    {
    	return ACTION_PREFIX;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }
    
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }
    
    public Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager()
    {    
        // The name passed to super labels the IntentService worker thread.
        super("Shoutcastradio_1578017459_f1fa0ec1ca_PlaylistManager");
    }

	@Override
    protected void onHandleIntent(Intent intent)
    {
        // Each branch sets a starting status first, so readStatus callers see that work is in
        // progress.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without this extra, stored data older than one day counts as stale;
                // createLoadIntent sends 0 to turn the check off.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist = null;
                // A missing or empty filename fails at once with ERROR_LOADING, without creating a
                // loader.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loading returns, whatever the load produced.
                    // onStartCommand can set these flags while load runs, and a cancelled expander
                    // also counts.
                    if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
                    		|| (playlistExpander != null && playlistExpander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                       	if (playlist != null)
                        {
                            final Intent msgIntent = new Intent();
                            msgIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is replaced before the broadcast, so receivers
                            // calling getCurrentPlaylist see the new playlist.
                            currentPlaylist = playlist;
                            msgIntent.putExtra(EXTRA_FILENAME, filename);
                            msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(msgIntent);
                        }
                    }
                    else
                    {
                        // Reached when the copy is stale, missing or unreadable. EXTRA_STATUS
                        // tells receivers which case it was, for example STALE when the stored
                        // timestamp is older than maxAge.
                        final Intent msgIntent = new Intent();
                        msgIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        msgIntent.putExtra(EXTRA_STATUS, status.name());
                        msgIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(msgIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Read once into a local, so the whole expansion works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                Playlist playlistToExpand = currentPlaylist;
                String playlistId = null;
                if (playlistToExpand != null)
                {
                	playlistId = playlistToExpand.id;
	                // Each resource ID defaults to 0 when its extra is missing.
	                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                final String filenameToSaveTo = intent.getStringExtra(EXTRA_FILENAME);
	                // A missing filename passes the empty-string test; savePlaylist then reports
	                // ERROR_SAVING for it.
	                final boolean shouldSave = 
	                	(!"".equals(filenameToSaveTo))
	                	&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                
	                // A cancel received earlier skips building altogether and returns without
	                // touching currentPlaylist.
	                if (cancelled)
	                {
	                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                    broadcastError(null, playlistToExpand.id);
	                    return;
	                }
	                else if (playlistToExpand != null)
	                {
	                    final Resources resources = getResources();
	                    if (resources != null)
	                    {
	                    	// Stored in the field before building, so onStartCommand and onDestroy
	                    	// can cancel it while it builds.
	                    	playlistExpander = new Playlist.PlaylistExpander(
	                		playlistToExpand.id,
	                		playlistToExpand.title);
	                        if (playlistExpander != null)
	                        {
	                    		final String[] files = resources.getStringArray(filesResId);
	                    		final String[] titles = resources.getStringArray(titlesResId);
	                    		final String[] descs = resources.getStringArray(descsResId);
	                    		final String[] trackTypes = resources.getStringArray(trackTypesResId);
		                        // Metadata is copied from the playlist being expanded, and its
		                        // folder becomes the expander's key.
		                        playlistExpander.description = playlistToExpand.description;
		                        playlistExpander.artist = playlistToExpand.artist;
		                        playlistExpander.imageUrl = playlistToExpand.imageUrl;
		                        playlistExpander.album = playlistToExpand.album;
		                        playlistExpander.key = playlistToExpand.folder;
		                        playlistExpander.ownerClassName = playlistToExpand.ownerClassName;

	                            // The four arrays come from the string-array resources named by
	                            // the intent extras.
	                            expandedPlaylist = playlistExpander
	                            	.addTracks(files, titles, descs, trackTypes)
	                            	.build();
	                        }
	                    }
	                }

	                // Checked before the result, so a cancel during the build reports
	                // CANCELLED_EXPANDING even if build returned a playlist.
	                if (playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
	                    setStatus(PlaylistStatus.EXPANDED);
	                    // AudioService receives the playlist as it was before expansion, before
	                    // currentPlaylist is replaced.
	                    AudioService.onPlaylistExpanded(playlistToExpand);
	                    if (expandedPlaylist != null)
	                    {
	                        final Intent msgIntent = new Intent();
	                        msgIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                        currentPlaylist = expandedPlaylist;
	                        msgIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	                        broadcastManager.sendBroadcast(msgIntent);
                        
	                        // Saving starts only after the EXPANDED broadcast, and it reports its
	                        // outcome through its own SAVED or ERROR broadcast.
	                        if (shouldSave)
	                        {
	                        	savePlaylist(expandedPlaylist, filenameToSaveTo);
	                        }
	                    }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // With no current playlist there is nothing to expand, and the error broadcast
                    // carries neither a filename nor a playlist ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds at this moment; a null playlist ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// Runs on the main thread when the intent is delivered, before the worker reaches it, so a
    	// load or expansion already in progress can be stopped.
    	if (intent != null
			&& ACTION_CANCEL.equals(intent.getAction()))
	    {
	        cancelled = true;
	        if (playlistLoader != null)
	        {
	            // The loader's state is set directly, while the expander is cancelled through its
	            // own method.
	            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
	        }
	        if (playlistExpander != null)
	        {
	            playlistExpander.cancel();
	        }
	        // Asks the service to stop once cancellation is flagged; onDestroy then cancels any
	        // expander that is still pending or running.
	        stopSelf();
	    }
		// The intent still goes to super, which queues the CANCEL intent; onHandleIntent then does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate()
    {
    	super.onCreate();
    	// Every broadcast in this class goes through this manager, so it has to exist before any
    	// intent is handled.
    	broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy()
    {
        // While saving, the loader is left alone so destruction does not mark it cancelled; the
        // expander is checked whatever the status.
        if (status != PlaylistStatus.SAVING)
        {
	        if (playlistLoader != null)
	        {
	            if (playlistLoader.isPending() || playlistLoader.isRunning())
	            {
	                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; 
	            }
	        }
        }   
        if (playlistExpander != null)
        {
            if (playlistExpander.isPending() || playlistExpander.isRunning())
            {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }
    
    private void savePlaylist(Playlist playlist, final String filename)
    {
    	if (playlist == null
    		|| filename == null
    		|| "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);
            // Kept in playlistLoader so cancel and onDestroy can reach it; this replaces any
            // loader left from an earlier load.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader != null)
            {
                try
                {
                    playlistLoader.save(this, filename);
                    // SAVED is set before the broadcast, so listeners that read the status see it.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                	setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
	}

    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // Stored in the field before loading, so a CANCEL arriving meanwhile can mark it
        // cancelled.
        playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        if (playlistLoader != null)
        {
        	PlaylistStatus errorStatus;
        	try
            {
            	// Taken before load, so age is measured from when the request started rather than
            	// from after the file was read.
            	final long start = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled()
                	&& !playlistLoader.hasFailed())
                {
	                // Example: start 10_000 and timestamp 4_000 give age 6_000. With maxAge 5_000
	                // the result is STALE, and with maxAge 0 or 7_000 it is FRESH. A negative age,
	                // meaning a timestamp after start, is STALE unless maxAge is 0 or less.
	                final long age = (start - playlistLoader.timestamp);
	                if (maxAge <= 0
	                	|| !((age < 0) || age > maxAge))
	                {
	                    // Only a fresh, uncancelled and successful load returns a playlist and
	                    // notifies AudioService.
	                    playlist = playlistLoader.getPlaylist(this);
	                    setStatus(PlaylistStatus.FRESH);
	                    AudioService.onPlaylistLoaded(playlist);
	                }
	                else
	                {
	                	setStatus(PlaylistStatus.STALE);
	                }
                }
                else if (!playlistLoader.isCancelled())
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // After a cancelled open this returns null and leaves the status as the caller set
                // it; a failed open sets ERROR_LOADING.
                return playlist;
            }
            catch (FileNotFoundException e)
            {
            	// Caught ahead of IOException, its superclass, so a missing file reports NOT_FOUND
            	// rather than ERROR_LOADING.
            	errorStatus = PlaylistStatus.NOT_FOUND;
            }
            catch (IOException e)
            {
            	e.printStackTrace();
            	errorStatus = PlaylistStatus.ERROR_LOADING;
            }
        	// Both catch paths reach this point with playlist still null.
        	setStatus(errorStatus);
        }
        return playlist;
    }
    
    private void setStatus(PlaylistStatus status)
    {
    	// The field and the preferences file are updated together. broadcastError reads the field,
    	// so callers set the status before they broadcast.
    	this.status = status;
    	saveStatusPref(STATUS_FIELD, status);
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        final Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        msgIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(msgIntent);
    }
    
    private void broadcastError(String filename, String playlistId)
    {
        final Intent msgIntent = new Intent();
        msgIntent.setAction(BROADCAST_ERROR);
        msgIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so it reflects the latest setStatus call.
        msgIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            msgIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            msgIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(msgIntent);
    }
    
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
    	return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
    	final PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.LOADING
    			|| status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
    	// Falls back to UNKNOWN when no status has been written yet, for example before the first
    	// request.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	final SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
    	if (preferences != null
    		&& preferences.contains(STATUS_FIELD))
    	{
    		// The stored string is the enum name written by saveStatusPref, turned back into a
    		// constant with valueOf.
    		status = PlaylistStatus.valueOf(
    				preferences.getString(STATUS_FIELD, 
    				status.name()));
    	}
    	
    	return status;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
    	final PlaylistStatus status = readStatus(contextWrapper);
    	return status == PlaylistStatus.SAVING
    			|| status == PlaylistStatus.EXPANDING;
    }
    
    private void saveStatusPref(String field, PlaylistStatus value)
    {
    	final SharedPreferences preferences = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
    	if (preferences != null)
    	{
	    	final SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null)
	    	{
	        	editor.putString(field, value.name());
	        	// commit writes synchronously and blocks the calling thread, which for setStatus
	        	// is the worker thread.
	        	editor.commit();
	    	}
    	}
    }

}
