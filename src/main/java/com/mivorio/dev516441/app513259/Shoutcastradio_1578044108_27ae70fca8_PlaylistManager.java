/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one at a time,
 * and reports each outcome through local broadcasts. A load stores its result in the static
 * currentPlaylist, which expand and save then act on, and an expand replaces it with the expanded
 * playlist. Every step records a PlaylistStatus both in the status field and in private
 * SharedPreferences, so static helpers such as isLoading can read progress without a service
 * instance. A cancel intent is caught in onStartCommand before it is queued, so it can set the
 * cancel flag and stop the active loader or expander while the worker thread is still busy.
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

public class Shoutcastradio_1578044108_27ae70fca8_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name is built from this prefix, which actionPrefix returns to
	 * other classes.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044108_27ae70fca8.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044108_27ae70fca8.PlaylistManager";
	
	/**
	 * Default max age for a load intent without a max-age extra; 86,400,000 ms is 24 × 60 × 60 ×
	 * 1000.
	 */
	private static final long ONE_DAY_MILLISECS = 86400000;

	/**
	 * Key under which the latest status name is stored in the PREFS_NAME preferences.
	 */
	private static final String STATUS = "STATUS";

	/**
	 * Static so it outlives service instances: an IntentService stops itself once its queue is
	 * empty, but a later expand or save must still find the playlist an earlier load set.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Written on the worker thread and read by onDestroy and the broadcast helpers; volatile so
	 * each thread sees the latest value.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Holds whichever loader ran last, for a load or a save; onStartCommand and onDestroy run on
	 * the main thread and change its state, hence volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Set by a cancel intent in onStartCommand and read by the worker thread after a load and
	 * before an expand.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Builds an explicit ACTION_LOAD intent for this service, carrying the filename and a max age
	 * of 0.
	 */
	static Intent loadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578044108_27ae70fca8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		
		// For called from clients, the default max age is zero. This essentially 
		// disables the age check, all that matters is whether the file exists.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	public Shoutcastradio_1578044108_27ae70fca8_PlaylistManager() {
		super("Shoutcastradio_1578044108_27ae70fca8_PlaylistManager");
	}
	
	/**
	 * Returns the loaded playlist, or null when loading fails, is cancelled, finds no file or
	 * finds a stale one, leaving the reason in status for the broadcast in onHandleIntent. On
	 * success it sets FRESH and tells AudioService before returning.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Check if the file exists - this throws a FileNotFoundException
				long loadStartTimeMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load returns without setting a status; onHandleIntent checks the
				// cancel flags afterwards.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (!loader.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}

				// Age counts from the start of this load: with maxAgeMilliSecs 86,400,000 and a
				// file stamped two days before, the age is 172,800,000 and the result is STALE. A
				// stamp after the start gives a negative age, which is also STALE; a max age of 0
				// skips the check.
				long fileAgeMillis = loadStartTimeMillis - loader.timestamp;
				if (maxAgeMilliSecs > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}

				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	public static String actionPrefix() {
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes the playlist to filename and broadcasts PLAYLIST_SAVED. It sets ERROR_SAVING and
	 * broadcasts ERROR if the playlist is null, if the name is null or empty, or if the save
	 * throws IOException. The save replaces loader, so later cancel and destroy calls act on the
	 * save's loader.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			broadcastPlaylistSaved(filename);
			return;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		// Reached only when save threw IOException, as the success path returns early.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	/**
	 * Keeps the field and the stored preference in step; the static query helpers read only the
	 * preference.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status  = status;
		saveStatus(STATUS, status);
	}

	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the stored status is in place before the next
				// step or broadcast runs.
				editor.commit();
			}
		}
	}
	
	/**
	 * The status name is attached so receivers can tell which failure occurred; filename and
	 * playlistId are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return getStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * EXPANDING also counts as loading.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts here, because an expand request with save-after-expanding set ends by
	 * calling savePlaylist.
	 */
	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored; a stored name that matches no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs == null || !prefs.contains(STATUS)) {
			return status;
		}
		return PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
	}
	
    @Override
    public void onCreate()
    {
        // The broadcast manager must be set here, because every broadcast helper uses it and
        // onCreate runs before any intent is handled.
        super.onCreate();
        
        // Get a localBroadcastManager instance
        localBroadcastManager = LocalBroadcastManager.getInstance(this);        
    }
    
    @Override
    public void onDestroy()
    {     
    	// A loader is left alone while the status is SAVING, so destroying the service does not
    	// mark a write cancelled. Otherwise a pending or running loader is marked CANCELLED, and a
    	// pending or running expander is cancelled.
    	if (status != PlaylistStatus.SAVING && loader != null) {
    		if (loader.isPending() || loader.isRunning()) {
    			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    		}
    	}
    	
    	if (expander != null) {
    		if (expander.isPending() || expander.isRunning()) {
    			expander.cancel();
    		}
    	}
    	
        super.onDestroy();
    }

    @Override
	protected void onHandleIntent(Intent intent) {
    	if (intent == null) return; // Can only handle specific non-null intent actions.
    	
    	String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored first so that isLoading reports true while the file is read.
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// loadIntent always supplies 0, so the one-day default applies only to intents built
			// elsewhere without this extra.
			long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);
			if  (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
			// Checked after loadPlaylist returns, because a cancel changes these flags from the
			// main thread while the load runs. The expander check means an expander cancelled
			// earlier in this instance also turns a load into CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			// The not-loaded broadcast carries the status loadPlaylist left, such as NOT_FOUND or
			// STALE, so receivers learn why no playlist came back.
			if (playlist != null) {
				broadcastPlaylistLoaded(filename, playlist);
			}
			else {
				broadcastPlaylistNotLoaded(filename);
			}
			
			return;
		}
		
		if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expands whatever playlist the last load or expand stored in currentPlaylist.
			Playlist playlist = currentPlaylist;
			if (playlist == null ) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			String playlistId = playlist.id;
			Playlist expandedPlaylist = null;

	        // Each id must name a string-array resource; a missing extra gives 0, for which
	        // getStringArray throws Resources.NotFoundException.
	        int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        
	        String saveAfterExpandedFilename = intent.getStringExtra(EXTRA_FILENAME);
	        // A null filename still passes the empty-string test here, and savePlaylist then
	        // rejects it with ERROR_SAVING.
	        boolean saveAfterExpanding = !"".equals(saveAfterExpandedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	        
	        if (cancelled) {
	        	// If the user has cancelled, the current playlist is not expanded.
	        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlist.id);
				return;
	        }
			else if (playlist != null) {
				Resources resources = getResources();
				if (resources != null) {
					// The expander copies the source playlist's metadata, appends tracks from the
					// four parallel arrays and builds the expanded playlist.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						String[] filenames = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] description = resources.getStringArray(descriptionsResId);
						String[] type = resources.getStringArray(typeResId);
						
						expander.description = playlist.description;
						expander.author = playlist.author;
						expander.imageUrl = playlist.imageUrl;
						expander.copyright = playlist.copyright;
						expander.key = playlist.folder;
						expander.ownerClassName = playlist.ownerClassName;
						expandedPlaylist = expander.addTracks(filenames, titles, description, type).build();
					}
				}
			}
			
			if (expander != null && expander.isCancelled()) {
				// If the user cancels during expanding the current playlist is ignored.
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
				

			// AudioService receives the original playlist before the variable is switched to the
			// expanded one, which broadcastPlaylistExpanded then stores in currentPlaylist.
			if (expandedPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				
				AudioService.onPlaylistExpanded(playlist);
				
				playlist = expandedPlaylist;
				broadcastPlaylistExpanded(playlist);
				
				if (saveAfterExpanding) {
					// The save runs on the same worker thread, so its broadcast follows
					// PLAYLIST_EXPANDED and the status moves from EXPANDED to SAVING, then to
					// SAVED or ERROR_SAVING.
					savePlaylist(playlist, saveAfterExpandedFilename);
				}
			}
			else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
			
			return;
		}
		
		// Save the current playlist
		if (ACTION_SAVE.equals(action)) {
			// savePlaylist sets SAVING again itself unless it rejects its arguments.
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			return;
		}
		
		if (ACTION_CANCEL.equals(action)) {
			// Stopping the manager is handled in the onStartCommand method.
			return;
		}
	}
     

  	/**
  	 * currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see the new
  	 * playlist; only the filename and id travel in the broadcast.
  	 */
  	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_EXPANDED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = playlist;
		broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags,int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			
			if (expander != null) {
				expander.cancel();
			}
			
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
