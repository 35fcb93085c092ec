/*
 * Runs playlist jobs one at a time on a background worker: LOAD reads a saved playlist file and
 * checks its age, EXPAND builds a full playlist from four string-array resources, and SAVE writes
 * the current playlist to a file. CANCEL is handled at once in onStartCommand on the main thread;
 * it sets a flag and cancels the active loader or expander, which the worker checks after its
 * step. The static currentPlaylist holds the shared state: LOAD and EXPAND replace it on success,
 * SAVE writes it, and other code reads it through getCurrentPlaylist after a broadcast arrives.
 * Every status change is also stored in SharedPreferences, so the static is* helpers can answer
 * without a service instance. Results go out as local broadcasts that carry a filename, a playlist
 * id and a status name.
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

/**
 * Loads, expands and saves playlists in the background and reports the results through local broadcasts.
 */
public class Shoutcastradio_1578021462_bc189c2992_PlaylistManager extends IntentService {
	/**
	 * These actions are used by calling apps (e.g activities) to direct this Service 
	 * 
	 * Required extra parameters for ACTION:
	 *    LOAD: FILENAME, MAX_AGE_MILLISECS (optional)
	 *    EXPAND: FILES_RES_ID, TITLES_RES_ID, DESCRIPTIONS_RES_ID, TRACK_TYPES_RES_ID, 
	 *   		SAVE_AFTER_EXPANDING (optional), FILENAME (optional unless SAVE_AFTER_EXPANDING is true)
	 *    SAVE: FILENAME    
	 *    CANCEL: None
	 */
	private static final String ACTION = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.";
	private static final String ACTION_LOAD = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.action.CANCEL";
	
	/**
	 * Every action and broadcast name in this class starts with this string.
	 */
	public static String getActionPrefix() {
		return ACTION;
	}

	/**
	 * These extras are used by myself and other calling apps (e.g activities) - see ACTION_* for more info
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	/**
	 * Holds PlaylistStatus.name() of the status current when the broadcast was built.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// For use with ACTION_EXPAND
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * These are Broadcasts sent by this Service - the BroadcastReceivers in calling apps / activities need
	 * to register themselves with the LocalBroadcastManager for each of these intents
	 * 
	 * Playlist broadcasts contain the following extras:
	 * ERROR: EXTRA_STATUS, EXTRA_FILENAME, EXTRA_PLAYLIST_ID
	 * PLAYLIST_LOADED: EXTRA_FILENAME, EXTRA_PLAYLIST_ID - the actual Playlist can be obtained from getCurrentPlaylist()
	 * PLAYLIST_NOT_LOADED: EXTRA_STATUS, EXTRA_FILENAME - could be an unspecified error or stale
	 * PLAYLIST_EXPANDED: EXTRA_PLAYLIST_ID - the actual Playlist can be obtained from getCurrentPlaylist()
	 * PLAYLIST_SAVED: EXTRA_FILENAME
	 */
	private static final String ERROR = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.ERROR";
	private static final String PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Volatile because the worker thread writes it and onDestroy reads it on the main thread.
	 * setStatus also keeps a stored copy in SharedPreferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so it outlives each service instance and is shared with getCurrentPlaylist and
	 * setCurrentPlaylist. Unlike the instance fields, it is not volatile.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the loader for both loading and saving. onDestroy checks status so that a save in
	 * progress is not cancelled through this field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set on the main thread by CANCEL and read by the worker between steps.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}

	public Shoutcastradio_1578021462_bc189c2992_PlaylistManager() {
		super("Shoutcastradio_1578021462_bc189c2992_PlaylistManager");
	}
	
	/**
	 * Max age 0 turns off the staleness test, because loadPlaylist compares ages only when maxAge
	 * > 0. Without this extra the LOAD default of one day would apply.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578021462_bc189c2992_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// savePlaylist reuses the loader field, so cancelling it here during SAVING would cancel
		// the save, not a load.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isRunning() || loader.isPending()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Handled here, not in onHandleIntent, because the worker takes queued intents one by
			// one and would reach CANCEL only after the running job had finished.
			if (ACTION_CANCEL.equals(action)){
				cancelled = true;
				
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				
				stopSelf();
			}
		}
    	// Every intent, CANCEL included, is still queued for onHandleIntent, which ignores CANCEL.
    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent!= null){
			final String action = intent.getAction();
			if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Reads the shared playlist once, so later changes to the static do not affect
				// this job.
				final Playlist playlist = Shoutcastradio_1578021462_bc189c2992_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					Playlist expandedPlaylist = null;
					boolean saveAfterExpanding = false;
					
					final String playlistId = playlist.id;
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId  = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so the flag can still be read.
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!"".equals(fileName))
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// A CANCEL that arrived before this job started stops it before any resources
					// are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.artist = playlist.artist;
								expander.album = playlist.album;
								expander.description = playlist.description;
								expander.imageUrl = playlist.imageUrl;
								expander.key = playlist.folder;
								expander.ownerClassName = playlist.ownerClassName;
								// The four arrays are parallel, one entry per track. The expander
								// copies the playlist's metadata before the tracks are added.
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Checked after addTracks because a CANCEL from the main thread can arrive
					// while tracks are being added.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the original, unexpanded playlist, and gets it before
						// currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(playlist);
						
						if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static is replaced before the broadcast goes out, so a receiver
							// that calls getCurrentPlaylist sees the expanded playlist.
							Shoutcastradio_1578021462_bc189c2992_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}			    	
							
						// The save runs after PLAYLIST_EXPANDED has been sent. A failed save then
						// sends its own ERROR broadcast.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, fileName);
						}

					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No playlist was loaded, so the ERROR broadcast carries neither a filename
					// nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist loadedPlaylist = null;
				final String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. createLoadIntent
				// always passes 0 instead.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (fileName != null && !"".equals(fileName)) {
					loadedPlaylist = loadPlaylist(fileName, maxAge);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
					
				// A cancel wins over a result: a playlist loaded before the cancel is dropped, and
				// currentPlaylist is left unchanged.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
				} else if (loadedPlaylist != null) {
					if (loadedPlaylist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Shoutcastradio_1578021462_bc189c2992_PlaylistManager.currentPlaylist = loadedPlaylist;
						broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					} 
				} else {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// The job works on whatever currentPlaylist holds at the moment it starts. A null
				// playlist ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Shoutcastradio_1578021462_bc189c2992_PlaylistManager.currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Returns null when the playlist is stale, missing, unreadable, cancelled or interrupted. A
	 * cancelled load leaves status unchanged; an interrupted one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist loadedPlaylist = null;
		
		// A new loader is created for each call. A CANCEL that arrives before this assignment
		// reaches the previous loader, so onHandleIntent also checks the cancelled flag.
		loader = new Playlist.PlaylistLoader();
		try {
			if (loader != null) {
				// The time is taken before the file is read, so the age is measured from the start
				// of the request.
				final long now = System.currentTimeMillis();
				loader.load(this, fileName);
				
				// A cancelled or interrupted load yields no playlist
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = (now - loader.timestamp);
	 			    // Example: maxAge is 86,400,000 and the timestamp is 25 hours old, so age is
	 			    // 90,000,000 and the playlist is STALE. A negative age, meaning a timestamp in
	 			    // the future, also counts as stale.
	 			    if (maxAge > 0 && (age < 0 || age > maxAge)) {
	 			    	setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends
						// PLAYLIST_LOADED.
						AudioService.onPlaylistLoaded(loadedPlaylist);
					} 
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to be
			// reported as NOT_FOUND.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
			
		return loadedPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, a null filename or an empty filename skips the save and falls through
		// to the error report.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// The loader field now wraps the playlist being saved. The SAVING status set just
			// before keeps onDestroy from cancelling it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error report below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached on bad arguments or on an IOException from save.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Each change is written to SharedPreferences so that isExpanding and the other static queries
	 * can read it from any ContextWrapper.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = null;
		SharedPreferences.Editor editor = null;

		if ((prefs = getSharedPreferences(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager", MODE_PRIVATE)) != null
				&& (editor = prefs.edit()) != null) {
			editor.putString(key, status.name());
			// commit writes synchronously. That is acceptable here because setStatus runs on the
			// worker thread except when called from onHandleIntent's callers.
			editor.commit();
		}
	}
	
	private void broadcastError(String filename, String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status sent is whatever setStatus stored last, so every caller sets the status
		// before calling this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		// Reads the stored status, not the instance field, so it works even when no service
		// instance is running.
		return readStatus(context) == PlaylistStatus.EXPANDING;			   
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;			   
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578021462_bc189c2992.PlaylistManager", MODE_PRIVATE);
		// Without a stored key the result stays UNKNOWN. valueOf throws if the stored text is not
		// a PlaylistStatus name.
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
}
