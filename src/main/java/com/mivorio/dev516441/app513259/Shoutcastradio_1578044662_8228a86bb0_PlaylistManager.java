/*
 * Runs playlist loading, expansion and saving on an IntentService worker thread, one queued intent
 * at a time, and reports each outcome through local broadcasts. Each step records its status both
 * in a volatile field and in a shared preferences entry "STATUS", so other components can query it
 * through the static helpers without holding the service. The loaded or expanded playlist lives in
 * a static field: ACTION_EXPAND starts from it and ACTION_SAVE writes it out, so an expand needs a
 * prior successful load or a setCurrentPlaylist call. ACTION_CANCEL is acted on in onStartCommand
 * on the main thread, which can cancel a loader or expander while the worker thread is still busy
 * with it.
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

public class Shoutcastradio_1578044662_8228a86bb0_PlaylistManager extends IntentService {
	/**
	 * Besides prefixing actions and broadcasts, this string with its trailing dot removed names
	 * the preferences file used by saveStatus and getStatus.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044662_8228a86bb0.PlaylistManager.";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    
    /**
     * Extra keys use their own prefix, not ACTION_PREFIX, so senders and receivers must use these
     * constants rather than building keys from getActionPrefix.
     */
    public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
    
	/**
	 * Static, so it outlives each service instance, which IntentService stops once its queue is
	 * empty; the next load or expand still sees it.
	 */
	private static Playlist currentPlaylist;	
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread. Nothing here
	 * sets it back to false, so once set, every later load in the same instance ends as
	 * CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds either a load or a save, since savePlaylist also stores its loader here; onDestroy
	 * uses the SAVING status to tell the two apart.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	
	public Shoutcastradio_1578044662_8228a86bb0_PlaylistManager() {
        super("Shoutcastradio_1578044662_8228a86bb0_PlaylistManager");
    }
	
	/**
	 * Passing a max age of 0 replaces the one-day default read in onHandleIntent, so any saved
	 * copy is accepted however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.ACTION_LOAD, null, context, Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Shoutcastradio_1578044662_8228a86bb0_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist p = null;
                
                // An empty filename is still non-null, so broadcastError puts it in the error
                // broadcast; a null filename is left out.
                if (filename == null || "".equals(filename)) {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                } else {
                	p = loadPlaylist(filename, maxAgeMs);
                
	            	// Cancellation is checked only after the blocking load returns. An expander
	            	// left over from an earlier expand in this instance also counts if it was
	            	// cancelled.
	            	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
	            		setStatus(PlaylistStatus.CANCELLED_LOADING);
	            		broadcastError(filename, null);
	            	} else if (p == null) {
	            		Intent notLoaded = new Intent();
	                    notLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                    notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
	                    notLoaded.putExtra(EXTRA_STATUS, status.name());
	                    notLoaded.putExtra(EXTRA_FILENAME, filename);
	                    broadcastManager.sendBroadcast(notLoaded);
	            	} else if (p != null) {
	            		Intent loaded = new Intent();
	                    loaded.setAction(BROADCAST_PLAYLIST_LOADED);
	                    loaded.addCategory(Intent.CATEGORY_DEFAULT);
	                    // The shared playlist is replaced only on success, so a failed load leaves
	                    // the previous one in place for expand and save.
	                    currentPlaylist = p;
	                    loaded.putExtra(EXTRA_FILENAME, filename);
	                    loaded.putExtra(EXTRA_PLAYLIST_ID, p.id);
	                    broadcastManager.sendBroadcast(loaded);
	            	}
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	boolean saveAfterExpanding = false;
            	Playlist p = null;
            	// Takes a local copy of the static field, so a setCurrentPlaylist call during
            	// expansion cannot change which playlist is expanded.
            	Playlist startingPlaylist = currentPlaylist;
            	String playlistId = null;
            	if (startingPlaylist != null) {
            		playlistId = startingPlaylist.id;
	            	// The ids default to 0, which getStringArray rejects with
	            	// Resources.NotFoundException, so callers must supply all four.
	            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // A null filename passes this test, because "".equals(null) is false;
	                // savePlaylist then reports ERROR_SAVING for it.
	                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
	                	saveAfterExpanding = true;
	                }
	                if (cancelled) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, startingPlaylist.id);
	            		return;
	            	} else if (startingPlaylist != null) {
	                	Resources resources = getResources();
			        	if (resources != null) {
			        		// Stored in the field before any work starts, so onStartCommand and
			        		// onDestroy can cancel it while it runs.
			        		expander = new Playlist.PlaylistExpander(startingPlaylist.id, startingPlaylist.title);
			                if (expander != null) {
			                	String[] files = resources.getStringArray(filesResId);
			                	String[] titles = resources.getStringArray(titlesResId);
			                	String[] descriptions = resources.getStringArray(descriptionsResId);
			                	String[] trackTypes = resources.getStringArray(trackTypesResId);		                	
												                	
			                	expander.author = startingPlaylist.author;
			                	expander.imageUrl = startingPlaylist.imageUrl;
			                	expander.description = startingPlaylist.description;
			                	expander.artist = startingPlaylist.artist;		
			                	expander.key = startingPlaylist.folder;
			                	expander.ownerClassName = startingPlaylist.ownerClassName;
		
			                	p = expander.addTracks(files, titles, descriptions, trackTypes).build();
			                }
			        	}
	                }
                	// If expander is still null, for example because getResources returned null,
                	// this falls through to the p == null branch and reports ERROR_EXPANDING.
                	if (expander != null && expander.isCancelled()) {
                		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                		broadcastError(null, playlistId);
                		return;
                	} else if (p != null) {
	                	setStatus(PlaylistStatus.EXPANDED);
	                	// AudioService receives the starting playlist, not the expanded result
	                	// built into p.
	                	AudioService.onPlaylistExpanded(startingPlaylist);
	                	if (p != null) {
	                		Intent expanded = new Intent();
	                        expanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
	                        expanded.addCategory(Intent.CATEGORY_DEFAULT);
	                        currentPlaylist = p;
	                        expanded.putExtra(EXTRA_PLAYLIST_ID, p.id);
	                        broadcastManager.sendBroadcast(expanded);
	                	}	                	
	                	// Saving runs on the same worker thread after the expanded broadcast, so
	                	// status moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
	                	if (saveAfterExpanding) {
	                		savePlaylist(p, filename);
	                	}                		
                	} else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
                	}
                	return;
            	}
            	// Reached only when no current playlist existed, so playlistId is null and the
            	// error broadcast has no id extra.
            	setStatus(PlaylistStatus.ERROR_EXPANDING);
            	broadcastError(null, playlistId);
        	} else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		// With no current playlist or no filename, savePlaylist ends in ERROR_SAVING
        		// rather than throwing.
        		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancellation is handled in onStartCommand
            }
		}	
	}
	
	@Override
	public void onDestroy() {
		// The loader is left alone while status is SAVING, because it then holds a save rather
		// than a load.
		if (this.status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (loader != null) {
            		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
            	this.stopSelf();   	
            }
        }
        // The super call still queues the CANCEL intent, which onHandleIntent then ignores.
        return super.onStartCommand(intent, flags, startId);
    }
	
	private Playlist loadPlaylist(String filename, long maxAgeMs) {
		Playlist p = null;
    	loader = new Playlist.PlaylistLoader();
        if (loader != null) {
        	try {
        		long startLoad = System.currentTimeMillis();
	            loader.load(this, filename);
	            if (!loader.isCancelled() && !loader.hasFailed()) {
	            	
		            // Age is the start time minus the saved timestamp. Example: a copy saved two
		            // hours ago gives 7,200,000 ms, which is within the one-day default of
		            // 86,400,000, so it is FRESH. A timestamp later than the start gives a
		            // negative age, which is STALE unless the max age is non-positive.
		            long loadTimeMs = startLoad - loader.timestamp;
		            // A non-positive maximum age accepts any saved playlist
		            if (maxAgeMs <= 0 ||  (loadTimeMs >=0 && loadTimeMs <= maxAgeMs)) {
		            	p = loader.getPlaylist(this);
		                setStatus(PlaylistStatus.FRESH);
		                AudioService.onPlaylistLoaded(p);	
		            } else {
		            	setStatus(PlaylistStatus.STALE);
		            }
	            } else if (loader.hasFailed()) {
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            }
        	} catch (FileNotFoundException e) {
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}        	
        }
        return p;
	}
	
	private void savePlaylist(Playlist p, String filename) {
		// Checked before any status change, so a bad request never passes through SAVING.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        	return;
		}
		setStatus(PlaylistStatus.SAVING);
    	// Replaces the field with a loader that wraps p, which makes onDestroy and onStartCommand
    	// act on this save.
    	loader = new Playlist.PlaylistLoader(p);
        if (loader != null) {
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
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		// Must match the name built in getStatus, or the static helpers would read a different
		// preferences file.
		SharedPreferences prefs = this.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
	    if (prefs != null) {
	    	SharedPreferences.Editor prefsEditor = prefs.edit();
	    	if (prefsEditor != null) {
	    		prefsEditor.putString(key, status.name());
	    		// commit writes synchronously, so a getStatus call made right after this one sees
	    		// the new value.
	    		prefsEditor.commit();
	    	}
	    }
	}
		
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The current status name lets receivers tell kinds of failure apart, such as
        // CANCELLED_LOADING, ERROR_SAVING or ERROR_EXPANDING.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	return status == PlaylistStatus.EXPANDING;
    }
	
	static boolean isLoading(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	// EXPANDING counts as loading here, so this is true during both loads and expansions.
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
	
	static boolean isSaving(ContextWrapper ctx) {
    	PlaylistStatus status = getStatus(ctx);
    	// EXPANDING also counts as saving, even when no save follows the expansion.
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
	
	/**
	 * Reads the value setStatus last stored, so it reports the last status of any service instance
	 * even after that instance is destroyed, and UNKNOWN if nothing has been stored yet.
	 */
	private static PlaylistStatus getStatus(ContextWrapper ctx) {		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), MODE_PRIVATE);
	    if (prefs != null) {
	    	if (prefs.contains("STATUS")) {
	    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name())); 
	    	}
	    }
	    return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist current) {
		currentPlaylist = current;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
