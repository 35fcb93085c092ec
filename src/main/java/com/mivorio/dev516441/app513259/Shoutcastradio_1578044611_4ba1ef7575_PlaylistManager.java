/*
 * Runs playlist work on the IntentService worker thread, one intent at a time, and reports each
 * outcome through local broadcasts. LOAD reads a saved file through a PlaylistLoader and checks
 * its age. EXPAND builds a new playlist from the static current playlist plus four string-array
 * resources, and SAVE writes the current playlist. Each status change goes through setStatus,
 * which keeps the status in a volatile field and also commits it to private shared preferences, so
 * the static isExpanding-style queries can read it from any ContextWrapper. EXPAND and SAVE depend
 * on currentPlaylist having been set earlier by a successful LOAD, an expansion or
 * setCurrentPlaylist.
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

public class Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.";
	/**
	 * Shared preferences file holding the persisted status; persistStatus and readStatus must use
	 * this same name or the static queries see UNKNOWN.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044611_4ba1ef7575.PlaylistManager";

	/**
	 * Actions that we handle
	 * 
	 */
	private static final String ACTION_LOAD		= ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND	= ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL	= ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_SAVE		= ACTION_PREFIX + "action.SAVE";

	/**
	 * Actions that we broadcast
	 *
	 */
	private	static final String B_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private	static final String B_PLAYLIST_LOADED	= ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private	static final String B_PLAYLIST_SAVED 	= ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private	static final String B_PLAYLIST_NOT_LOADED 	= ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private	static final String B_ERROR 	= ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Extras
	 */
	private	static final String EXTRA_FILENAME 		= EXTRA_PREFIX + "extra.FILENAME";
	private	static final String EXTRA_PLAYLIST_ID 	= EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private	static final String EXTRA_STATUS 		= EXTRA_PREFIX + "extra.STATUS";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Used only when a LOAD intent has no max-age extra: 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; // 1 day

	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only ever set to true, so once a CANCEL arrives, later LOAD and EXPAND intents handled by
	 * this instance also end as cancelled.
	 */
	private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;
	
	/**
	 * Static, so it outlives a single service instance; it is replaced after each successful load
	 * or expansion.
	 */
	private static Playlist currentPlaylist;
	
	public Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager() {
		super("Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager");
	}
	
	/**
	 * Puts a max age of 0, which turns off the staleness check in loadPlaylist, so a saved
	 * playlist of any age is accepted.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578044611_4ba1ef7575_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when cancelled, on a loader error, or when the playlist is stale, missing or
	 * unreadable. On cancel the status is left as the caller set it; a loader error sets
	 * ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		PlaylistStatus newStatus;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Captured before load, so time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Example: saved at t=1,000 and checked at now=86,402,000 gives an age of
				// 86,401,000 ms, which exceeds the default 86,400,000 and ends as STALE. A
				// negative age, meaning a timestamp after now, is treated as stale too.
				long ageMilliSecs = now - loader.timestamp;
				// a max age of 0 or less means the saved playlist never goes stale
				if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told before onHandleIntent broadcasts PLAYLIST_LOADED.
				AudioService.onPlaylistLoaded(playlist);

			} catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file is reported as
				// NOT_FOUND rather than ERROR_LOADING.
				newStatus = PlaylistStatus.NOT_FOUND;
				setStatus(newStatus);
			} catch (IOException e) {
				e.printStackTrace();
				newStatus = PlaylistStatus.ERROR_LOADING;
				setStatus(newStatus);
			}
		}
		return playlist;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Ends either with status SAVED and a PLAYLIST_SAVED broadcast, or with ERROR_SAVING and an
	 * ERROR broadcast carrying the filename. A null playlist or a null or empty filename fails
	 * before any write is attempted.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Reusing the loader field lets onDestroy see it, and onDestroy leaves it alone while the
		// status is SAVING so the write can finish.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendError(filename, null);
	}

	/**
	 * sendError reads the in-memory status, so setStatus must run before sendError for the
	 * broadcast to carry the right value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS_KEY, status);
	}

	private void sendPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(B_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the next step
				// broadcasts anything.
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS lets a receiver tell failures apart, such as ERROR_SAVING versus
	 * CANCELLED_LOADING, because all errors share the one B_ERROR action.
	 */
	private void sendError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(B_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
        broadcaster.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws IllegalArgumentException
	 * if the stored string is not a PlaylistStatus constant name.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sharedPref != null) {
			if (sharedPref.contains(STATUS_KEY)) {
				status = PlaylistStatus.valueOf(sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so it exists before any onHandleIntent call sends a broadcast. Broadcasts
		// stay inside the app process.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load is marked CANCELLED unless a save is in progress. Any active
		// expander is cancelled.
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
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// Set before anything else, so isLoadingOrExpanding reports true for the whole load.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
			Playlist playlist;
			if (filename != null && !"".equals(filename)) {
				playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// Cancellation is checked after the load returns. Any cancel flag yields
				// CANCELLED_LOADING and an ERROR broadcast, even if a playlist came back.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					sendError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
				        Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction(B_PLAYLIST_LOADED);
				        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				        // Stored before the broadcast, so receivers calling getCurrentPlaylist get
				        // this playlist.
				        currentPlaylist = playlist;
				        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
				        broadcaster.sendBroadcast(broadcastIntent);
					}
					return;
				}
			} else {
				// A missing or empty filename never reaches the loader.
				setStatus(PlaylistStatus.ERROR_LOADING);
				sendError(filename, null);
				return;
			}
	        // Reached when no playlist came back and nothing was cancelled. The status is then
	        // STALE, NOT_FOUND or ERROR_LOADING.
	        Intent broadcastIntent = new Intent();
	        broadcastIntent.setAction(B_PLAYLIST_NOT_LOADED);
	        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	        broadcaster.sendBroadcast(broadcastIntent);
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			String playlistId = null;
			Playlist playlist = currentPlaylist;
			Playlist newPlaylist = null;
			Resources resources;
			String[] files;
	        String[] titles;
	        String[] descriptions;
	        String[] trackTypes;
			if (playlist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, null);
				return;
			}
			playlistId = playlist.id;
	        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saving needs the SAVE_AFTER_EXPANDING flag and a non-empty filename. With a null
			// filename the flag alone decides, and savePlaylist then fails with ERROR_SAVING.
			boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, playlistId);
				return;
			} else {
				resources = getResources();
				if (resources != null) {
					// The expander copies the current playlist's metadata, with folder going into
					// key. The four resource arrays become the tracks of the new playlist.
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						files = resources.getStringArray(filesResId);
						titles = resources.getStringArray(titlesResId);
						descriptions = resources.getStringArray(descriptionsResId);
						trackTypes = resources.getStringArray(trackTypesResId);
						expander.description = playlist.description;
						expander.album = playlist.album;
						expander.artist = playlist.artist;
						expander.imageUrl = playlist.imageUrl;
						expander.key = playlist.folder;
						expander.ownerClassName = playlist.ownerClassName;
						newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}
			// Catches a cancel that onStartCommand sent to the expander while tracks were being
			// built.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				sendError(null, playlistId);
				return;
			}
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				// AudioService receives the playlist as it was before expansion, while
				// currentPlaylist and the broadcast get the new one.
				AudioService.onPlaylistExpanded(playlist);
				if (newPlaylist != null) {
			        Intent broadcastIntent = new Intent();
			        broadcastIntent.setAction(B_PLAYLIST_EXPANDED);
			        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        currentPlaylist = newPlaylist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				// Runs after the EXPANDED broadcast, so receivers hear of the expansion before
				// SAVED or the save error.
				if (savePlaylist ) {
					savePlaylist(newPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				sendError(null, playlistId);
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
		}
	}
	
    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches a loader or
     * expander that is still busy in onHandleIntent. The CANCEL intent is still passed to super,
     * and onHandleIntent has no branch for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					// The loader is signalled by setting its state directly instead of calling a
					// method on it.
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
    	}
        return super.onStartCommand(intent, flags, startId);
    }
}
