/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in
 * the status field and in SharedPreferences, which lets the static isLoading, isSaving and
 * isExpanding checks answer from any context without a service instance. The loaded or expanded
 * playlist is kept in the static currentPlaylist, which EXPAND and SAVE read, so a LOAD (or
 * setCurrentPlaylist) must come before them. CANCEL is caught in onStartCommand on the main
 * thread, where it flags the running loader or expander while the worker is still busy.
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

public class Shoutcastradio_1578020740_caf20679d8_PlaylistManager extends IntentService {

	private static final String ACTION_BASE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578020740_caf20679d8.PlaylistManager.";
	/**
	 * Drops the trailing dot of ACTION_BASE, giving the SharedPreferences file name that setStatus
	 * writes and readStatus reads.
	 */
	private static final String PREFS_ID = ACTION_BASE.substring(0, ACTION_BASE.lastIndexOf('.'));
	
	public static final String EXTRA_BASE = "com.mivorio.dev516441.app513259.PlaylistManager.extra.";
	
    public static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    public static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    public static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    public static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = ACTION_BASE + "broadcast.ERROR";
    
	public static final String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_BASE + "STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";
	/**
	 * Key under PREFS_ID holding the name() of the last PlaylistStatus; readStatus parses it back
	 * with valueOf, so only enum names may be stored here.
	 */
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Shared by all service instances and the static accessors; replaced when a load or expansion
	 * succeeds and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Written on the worker thread in onHandleIntent and read on the main thread by onStartCommand
	 * and onDestroy, hence volatile; they hold the task in progress so it can be cancelled.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;

	public Shoutcastradio_1578020740_caf20679d8_PlaylistManager() {
		super("Shoutcastradio_1578020740_caf20679d8_PlaylistManager");
	}
	
	/**
	 * The explicit component makes the intent reach only this service.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578020740_caf20679d8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); // a maximum age of 0 disables the staleness check
		return intent;
	}

	/**
	 * Loads filename through a new PlaylistLoader and returns the playlist only when loading
	 * finished without cancel or failure and the file is not stale; every other path returns null
	 * and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
		    	// The time is taken before loading, so the measured age does not include how long
		    	// the load itself took.
		    	long now = System.currentTimeMillis();
		    	playlistLoader.load(this, filename);
		        if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
		    		long playlistAge = now - playlistLoader.timestamp;
		    		// Example: with the default max age of 86400000 ms (one day) and a timestamp
		    		// 90000000 ms old, the age exceeds the limit and the result is STALE with a
		    		// null playlist; a timestamp in the future gives a negative age and is also
		    		// stale, while maxAgeMillisecs 0 skips both tests.
		    		if (maxAgeMillisecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
		    			setStatus(PlaylistStatus.STALE);
		    		} else {
			            playlist = playlistLoader.getPlaylist(this);
			            setStatus(PlaylistStatus.FRESH);
			            // AudioService is told here, before onHandleIntent sends PLAYLIST_LOADED.
			            AudioService.onPlaylistLoaded(playlist);
		    		}
		        } else {
		        	setStatus(playlistLoader.isCancelled() ? PlaylistStatus.CANCELLED_LOADING : PlaylistStatus.ERROR_LOADING);
		        }
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes playlist to filename and broadcasts PLAYLIST_SAVED, or ERROR with status ERROR_SAVING
	 * when the playlist or filename is null or empty or the write throws.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			// setStatus must precede broadcastError because the broadcast copies the status field
			// into EXTRA_STATUS.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Stored in playlistLoader so a CANCEL can reach it; onDestroy leaves it alone while
		// status is SAVING.
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) return;
		try {
			playlistLoader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the in-memory status for broadcasts and persists it for the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	private void saveStatus(String prefName, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(prefName, status.name());
				// commit() writes synchronously, so a readStatus call right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * Sends BROADCAST_ERROR carrying the current status name, adding the filename and playlist id
	 * only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcast.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * An EXPANDING status makes both isLoading and isSaving return true.
	 */
	static boolean isLoading(ContextWrapper ctx){
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper ctx){
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status was ever written; otherwise parses the stored enum name.
	 */
	private static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = ctx.getSharedPreferences(PREFS_ID, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(PREF_STATUS))
			status = PlaylistStatus.valueOf(preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained before any intent is handled, since every broadcast path uses it.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Cancels a loader that is still running or pending unless status is SAVING, and any
		// active expander.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isRunning() || playlistLoader.isPending()))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set first so isLoading reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, playlists older than one day (86400000 ms) count as stale;
				// createLoadIntent passes 0 instead.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// A CANCEL arriving during the load sets cancelled or cancels the loader;
					// either turns the outcome into CANCELLED_LOADING even if a playlist was read.
					if (!cancelled && (playlistLoader == null || !playlistLoader.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
					            Intent broadcast = new Intent();
					            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					            // Replaced only on success, so a failed or stale load keeps the
					            // previous currentPlaylist.
					            currentPlaylist = playlist;
					            broadcast.putExtra(EXTRA_FILENAME, filename);
					            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					            localBroadcastManager.sendBroadcast(broadcast);
							}
						} else {
							// EXTRA_STATUS carries the reason loadPlaylist recorded, such as STALE
							// or NOT_FOUND.
							Intent broadcast = new Intent(BROADCAST_PLAYLIST_NOT_LOADED);
				            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, filename);
					        localBroadcastManager.sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
        			setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist left by the last successful load or expansion;
				// with none, it fails at once with ERROR_EXPANDING.
				Playlist toBeExpanded = currentPlaylist;
				Playlist expanded = null;
				if (toBeExpanded != null) {
					Resources r = getResources();
					String playlistId = toBeExpanded.id;
					// Each id names a string array resource; the four arrays are read and passed
					// to addTracks as files, titles, descriptions and types.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save follows only when the extra is true and filename is not the empty
					// string; a null filename passes this test and is then turned into
					// ERROR_SAVING by savePlaylist.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, toBeExpanded.id);
						return;
					} else {
						if (toBeExpanded != null && r != null) {
							// The expander starts from the source id and title and copies its
							// description, image URL, author, folder and owner class, so the built
							// playlist keeps that metadata.
							playlistExpander = new Playlist.PlaylistExpander(toBeExpanded.id, toBeExpanded.title);
							if (playlistExpander != null) {
								String[] files = r.getStringArray(filesResId);
								String[] titles = r.getStringArray(titlesResId);
								String[] descriptions = r.getStringArray(descriptionsResId);
								String[] types = r.getStringArray(trackTypesResId);
								playlistExpander.description = toBeExpanded.description;
								playlistExpander.imageUrl = toBeExpanded.imageUrl;
								playlistExpander.author = toBeExpanded.author;
								playlistExpander.key = toBeExpanded.folder;
								playlistExpander.ownerClassName = toBeExpanded.ownerClassName;
								expanded = playlistExpander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}
					// A cancel during addTracks or build takes precedence over any built result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(toBeExpanded);
						if (expanded != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is swapped before the broadcast is sent, so
							// receivers calling getCurrentPlaylist see the expanded playlist.
							currentPlaylist = expanded;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
							localBroadcastManager.sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, so a save failure arrives as a
						// separate ERROR broadcast.
						if (saveAfterExpanding)
							savePlaylist(expanded, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; savePlaylist turns a null one into
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread while onHandleIntent may still be busy on the worker, so the
        // flags set here reach a task already in progress.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null)
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (playlistExpander != null)
				playlistExpander.cancel();
			stopSelf();
        }
		// The CANCEL intent is still passed on and queued, reaching the empty branch in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
