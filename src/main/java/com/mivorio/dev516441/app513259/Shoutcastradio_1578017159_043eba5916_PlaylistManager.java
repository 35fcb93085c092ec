/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, and reports each outcome through local broadcasts. Each step's PlaylistStatus is also
 * written to private shared preferences, so other components can poll it through isLoading,
 * isExpanding and isSaving. A successful load or expand sets the static current playlist, and
 * ACTION_EXPAND and ACTION_SAVE then work on that playlist, so they depend on an earlier load,
 * expand or setCurrentPlaylist call. Cancel intents are handled on the main thread in
 * onStartCommand, which sets flags on the shared loader and expander; the worker checks those
 * flags after each step returns.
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

public class Shoutcastradio_1578017159_043eba5916_PlaylistManager extends IntentService {

	private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.broadcast.ERROR";
	
	private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager";
	
	private static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.extra.";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
    /**
     * Static, so it is shared by every instance of the service and outlives a destroyed one; it
     * stays null until a load or expand succeeds or setCurrentPlaylist is called.
     */
    private static Playlist currentPlaylist;
	/**
	 * In-memory copy of the last status, mirrored to preferences by setStatus; it is volatile
	 * because onDestroy reads it on the main thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never reset in this class, so every later check in this
     * instance sees it.
     */
    private volatile boolean cancelled;
	/**
	 * Replaced by each load and each save, so onStartCommand and onDestroy act on the most recent
	 * one.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcaster;
	
	public Shoutcastradio_1578017159_043eba5916_PlaylistManager() {
        super("Shoutcastradio_1578017159_043eba5916_PlaylistManager");
    }

	@Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }
	
	public static String getPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578017159_043eba5916.PlaylistManager.";
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier intent.
        if ((intent != null)
        		&& ACTION_CANCEL.equals(intent.getAction())) {
        	cancelled = true;
    		if (loader != null) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    		if (expander != null) {
    			expander.cancel();
    		}
        	// onDestroy follows and also cancels any loader or expander that is still pending or
        	// running; the cancel intent itself still reaches onHandleIntent, which ignores it.
        	stopSelf();
        }
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING the loader belongs to savePlaylist, so it is not marked
		// cancelled and the write goes ahead.
		if ((status != PlaylistStatus.SAVING)
				&& (loader != null) && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// With no extra the age limit is one day; createLoadIntent passes 0, which turns
            	// the age check in loadPlaylist off.
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
            	if ((fileName != null) && !"".equals(fileName)) {
            		Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                	// Cancellation is checked only after loading returns, so a cancel yields
                	// CANCELLED_LOADING even when a playlist was read, and that playlist does not
                	// become current.
                	if (!cancelled && ((loader == null) || !loader.isCancelled())
	            			&& ((expander == null) || !expander.isCancelled())) {
                		if (playlist != null) {
		            		broadcastPlaylistLoaded(fileName, playlist);
		            	} else {
		            		// A null result carries the status loadPlaylist left behind, such as
		            		// STALE, NOT_FOUND or ERROR_LOADING.
		            		broadcastPlaylistNotLoaded(fileName);
		            	}
                	} else {
                		setStatus(PlaylistStatus.CANCELLED_LOADING);
                		broadcastError(fileName, null);
                	}
            	} else {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(fileName, null);
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
        		// Reads the static field once, so a setCurrentPlaylist call during expansion does
        		// not change which playlist is expanded.
        		Playlist playlist = currentPlaylist;
        		if (playlist != null) {
	        		String playlistId = playlist.id;
	        		Playlist expandedPlaylist = null;
	        		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	String fileName = intent.getStringExtra(EXTRA_FILENAME);
		        	// A null file name passes this test; savePlaylist then rejects it with
		        	// ERROR_SAVING.
		        	boolean saveAfterExpanding = (!"".equals(fileName)
		        			&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
		        	if (cancelled) {
		        		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            		return;
		        	} else {
		        		Resources res = getResources();
		        		if (res != null) {
		        			// Stored in the field so that a cancel arriving during addTracks or
		        			// build can reach this expander.
		        			expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
		        			if (expander != null) {
				        		String[] trackFiles = res.getStringArray(filesResId);
				        		String[] trackTitles = res.getStringArray(titlesResId);
				        		String[] trackDescriptions = res.getStringArray(descriptionsResId);
				        		String[] trackTypes = res.getStringArray(trackTypesResId);
				        		expander.artist = playlist.artist;
				        		expander.album = playlist.album;
				        		expander.imageUrl = playlist.imageUrl;
				        		expander.genre = playlist.genre;
				        		expander.key = playlist.folder;
				        		expander.ownerClassName = playlist.ownerClassName;
				        		expandedPlaylist = expander.addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes).build();
		        			}
		        		}
		        	}
	            	// A cancelled expander reports CANCELLED_EXPANDING even if build returned a
	            	// playlist.
	            	if ((expander != null) && expander.isCancelled()) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlistId);
	            	} else if (expandedPlaylist != null) {
	            		setStatus(PlaylistStatus.EXPANDED);
	            		// AudioService receives the playlist as it was before expansion; the
	            		// broadcast below makes the expanded one current.
	            		AudioService.onPlaylistExpanded(playlist);
	            		broadcastPlaylistExpanded(playlistId, expandedPlaylist);
	            		if (saveAfterExpanding) {
	            			// Saving sets SAVING and then SAVED or ERROR_SAVING, which replaces
	            			// EXPANDED as the stored status.
	            			savePlaylist(expandedPlaylist, fileName);
	            		}
	            	} else {
	            		setStatus(PlaylistStatus.ERROR_EXPANDING);
	            		broadcastError(null, playlistId);
	            	}
        		} else {
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
            	String fileName = intent.getStringExtra(EXTRA_FILENAME);
            	// A null current playlist or a missing file name ends in ERROR_SAVING and an error
            	// broadcast.
            	savePlaylist(currentPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * commit writes synchronously, so readStatus returns the new value as soon as this returns;
     * the "STATUS" key must match the one readStatus looks up.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	saveStatus("STATUS", status);
    }

    /**
     * A null playlist, or a null or empty file name, fails before any loader is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if ((playlist == null) || (filename == null) || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	setStatus(PlaylistStatus.SAVING);
		// The save goes through a loader wrapping the playlist; it is kept in the field, where
		// onDestroy leaves it alone while saving.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
    	try {
    		// Success returns early; an IOException falls through to ERROR_SAVING and an error
    		// broadcast.
    		loader.save(this, filename);
    		setStatus(PlaylistStatus.SAVED);
    		broadcastPlaylistSaved(filename);
    		return;
    	} catch (IOException se) {
    		se.printStackTrace();
    	}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
    }

    /**
     * Returns null when the load is cancelled, fails or is stale, or when the file is missing or
     * cannot be read, leaving a matching status; on a cancel the status stays LOADING for the
     * caller to change.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
		loader = new Playlist.PlaylistLoader();
		if (loader == null) {
			return null;
		}
		try {
			// Taken before load so time spent loading is not counted in the playlist's age.
			long now = System.currentTimeMillis();
    		loader.load(this, fileName);
    		Playlist playlist = null;
    		if (!loader.isCancelled() && !loader.hasFailed()) {
	    		long age = now - loader.timestamp;
	    		// With the one-day default of 86,400,000 ms, a file stamped two days earlier has
	    		// an age of 172,800,000 ms and is STALE; a timestamp later than now gives a
	    		// negative age, which is also stale, and a limit of 0 or less skips the check.
	    		if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
	    			setStatus(PlaylistStatus.STALE);
	    			return null;
	    		}
	    		playlist = loader.getPlaylist(this);
	    		setStatus(PlaylistStatus.FRESH);
	    		// AudioService is told before the caller sends the loaded broadcast.
	    		AudioService.onPlaylistLoaded(playlist);
    		} else if (!loader.isCancelled()) {
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    		return playlist;
    	} catch (FileNotFoundException fnfe) {
    		setStatus(PlaylistStatus.NOT_FOUND);
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
    	}
		return null;
	}
    
    /**
     * The enum's name is stored so that readStatus can rebuild it with valueOf.
     */
    private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences p = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor editor = p.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
    }
    
    private void broadcastPlaylistLoaded(String fileName, Playlist playlist) {
    	if (playlist != null) {
	        Intent intent = new Intent();
	        intent.setAction(BROADCAST_PLAYLIST_LOADED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        // The playlist becomes current before the broadcast goes out, so receivers that call
	        // getCurrentPlaylist get it.
	        setCurrentPlaylist(playlist);
	        intent.putExtra(EXTRA_FILENAME, fileName);
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        broadcaster.sendBroadcast(intent);
    	}
    }
    
    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers learn why nothing was loaded from the status name.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastPlaylistExpanded(String oldPlaylistId, Playlist playlist) {
    	if (playlist != null) {
	        Intent intent = new Intent();
	        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        // The expanded playlist replaces the one it was built from as current, and the
	        // broadcast carries its id.
	        setCurrentPlaylist(playlist);
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	        broadcaster.sendBroadcast(intent);
    	}
    }
    
    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
    }
    
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // File name and playlist id are added only when present: load and save errors carry the
        // file name, expand errors the playlist id, and an expand with no current playlist carries
        // neither.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
        	intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
        	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }
    
    static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
	/**
	 * Creates an intent that makes this service load the given playlist file,
	 * with no limit on its age.
	 */
    static Intent createLoadIntent(Context context, String fileName) {
    	Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578017159_043eba5916_PlaylistManager.class);
    	intent.putExtra(EXTRA_FILENAME, fileName);
    	// An explicit 0 bypasses the one-day default that applies when this extra is missing.
    	intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// An expansion also counts as loading.
		return ((status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// Also true while EXPANDING, because an expansion can end with a save.
		return ((status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING));
    }

	/**
	 * Returns UNKNOWN when no status has been stored; otherwise it returns the last status
	 * written, which persists in preferences across runs of the process.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences p = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if ((p != null) && p.contains("STATUS")) {
			status = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

}
