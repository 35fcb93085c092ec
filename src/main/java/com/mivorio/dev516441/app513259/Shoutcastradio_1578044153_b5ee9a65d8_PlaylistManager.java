/*
 * Background intent service that loads, expands and saves playlists one queued intent at a time
 * and reports each outcome through local broadcasts. onHandleIntent dispatches LOAD, EXPAND and
 * SAVE on the worker thread, while onStartCommand acts on CANCEL at once by setting the cancelled
 * flag and cancelling the active loader or expander. Every status change goes through setStatus,
 * which also writes it to private shared preferences, so other components can query it through the
 * static is… helpers without binding to the service. The static currentPlaylist is shared across
 * intents: a successful load or expand sets it, and EXPAND and SAVE read it, so a load or
 * setCurrentPlaylist must come before them.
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

public class Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager extends IntentService {


	/**
	 * Common prefix of every action and broadcast name; getActionPrefix exposes it to receivers.
	 */
	private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager.";
	/**
	 * Preferences file that holds the persisted status under the key STATUS.
	 */
	private static final String SHARED_PREFS_FILENAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044153_b5ee9a65d8.PlaylistManager";
	private static final String STATUS = "STATUS";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms, used only when a LOAD intent carries no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

	/**
	 * Static, so it is shared by all instances; the loaded and expanded broadcasts and
	 * setCurrentPlaylist write it, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcaster;

	/**
	 * Volatile because the worker thread assigns these, while onStartCommand and onDestroy read
	 * them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set by a CANCEL intent and polled by the worker after a load and before an expansion.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status; the static queries read the persisted copy instead.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager() {
		super("Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager");
	}

	/**
	 * Builds an explicit LOAD intent whose max age of 0 makes loadPlaylist accept a playlist of
	 * any age.
	 */
	static Intent buildLoadIntent(final Context aContext, final String aFilename) {
		Intent intent = new Intent(ACTION_LOAD, null, aContext, Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, aFilename);
		// a max age of 0 disables the staleness check
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader created for saving is not marked cancelled, so only load work is cut short when
		// the service is destroyed.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs before the intent is queued, so CANCEL takes effect while an earlier intent is
		// still being handled; the CANCEL intent is still queued afterwards and matches no action
		// in onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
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

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				// A null or empty filename fails at once without touching the loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load returns and wins over any playlist it
					// produced.
					if (cancelled || (loader != null && loader.isCancelled())|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(filename, playlist);
					} else {
						// The status left by loadPlaylist, such as STALE or NOT_FOUND, goes out in
						// the broadcast so receivers can tell why nothing was loaded.
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				Playlist playlist = null;
				setStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the static playlist, so a concurrent setCurrentPlaylist cannot
				// change it partway through the expansion.
				final Playlist defaultPlaylist = currentPlaylist;
				String currentPlaylistId = null;
				if (defaultPlaylist != null) {
					currentPlaylistId = defaultPlaylist.id;
					// All four ids must name string arrays: they default to 0, and
					// getStringArray(0) throws Resources.NotFoundException.
					final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: an empty filename gives false; a null filename with the flag true
					// still gives true, and savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, defaultPlaylist.id);
						return;
					} else if (defaultPlaylist != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// The expander copies the current playlist's id, title and metadata,
							// with its folder going into key.
							this.expander = new Playlist.PlaylistExpander(defaultPlaylist.id, defaultPlaylist.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(resIdFiles);
								final String[] titles = resources.getStringArray(resIdTitles);
								final String[] descriptions = resources.getStringArray(resIdDescriptions);
								final String[] trackTypes = resources.getStringArray(resIdTrackTypes);
								expander.artist = defaultPlaylist.artist;
								expander.imageUrl = defaultPlaylist.imageUrl;
								expander.album = defaultPlaylist.album;
								expander.genre = defaultPlaylist.genre;
								expander.key = defaultPlaylist.folder;
								expander.ownerClassName = defaultPlaylist.ownerClassName;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A cancellation during addTracks or build wins over any playlist built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the pre-expansion playlist, while the broadcast sends,
						// and stores as current, the expanded one.
						AudioService.onPlaylistExpanded(defaultPlaylist);
						broadcastPlaylistExpanded(playlist);
						// Saving comes after the EXPANDED broadcast, so receivers see that before
						// SAVED or an error.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					// With no current playlist there is nothing to expand, so the error carries a
					// null playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, currentPlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds when this intent is handled, not when it
				// was sent.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	/**
	 * Returns a playlist only when the load neither fails nor is cancelled and the result passes
	 * the age check; otherwise it returns null with a status explaining why, except after a
	 * cancellation, which leaves the status as LOADING.
	 */
	private Playlist loadPlaylist(final String aFilename, final long aMaxAgeMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so age is measured from the time of the request.
				final long now = System.currentTimeMillis();
				loader.load(this, aFilename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = now - loader.timestamp;
					// Example: max age 86,400,000 ms and a timestamp 90,000,000 ms before now give
					// age 90,000,000, which is too old, so the result is STALE and null; a
					// timestamp in the future gives a negative age, which is also stale; a max age
					// of 0 skips the check entirely.
					if (aMaxAgeMillis > 0 && (age < 0 || age > aMaxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService learns of the playlist before onHandleIntent broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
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
		return playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename, then writes the playlist through a
	 * loader wrapping it and broadcasts SAVED or an error.
	 */
	private void savePlaylist(final Playlist aPlaylist, final String aFilename) {
		if (aPlaylist == null || aFilename == null || "".equals(aFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(aFilename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field; onDestroy leaves this loader alone because the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(aPlaylist);
			if (loader == null) {
				return;
			} else {
				try {
					loader.save(this, aFilename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(aFilename);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(aFilename, null);
				}
			}
		}
	}

	/**
	 * Stores the status in memory and persists it, so it is written before any broadcast that
	 * follows.
	 */
	private void setStatus(final PlaylistStatus aStatus) {
		status = aStatus;
		persistStatus(STATUS, status);
	}

	/**
	 * Updates currentPlaylist before sending, so receivers calling getCurrentPlaylist see the new
	 * playlist.
	 */
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers can turn the status name back into the enum with PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(final String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}

	/**
	 * Filename and playlist id are added only when non-null; the status name is always included.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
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

	/**
	 * These static checks read the persisted status, so they work from any component and reflect
	 * the last status written, even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper aContext) {
		PlaylistStatus result = readStatus(aContext);
		return result == PlaylistStatus.LOADING || result == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(final ContextWrapper aContext) {
		PlaylistStatus result = readStatus(aContext);
		return result == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper aContext) {
		PlaylistStatus result = readStatus(aContext);
		return result == PlaylistStatus.SAVING || result == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored name outside the enum makes valueOf
	 * throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(final ContextWrapper aContext) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = aContext.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(STATUS)) {
			result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	private void persistStatus(final String aKey, final PlaylistStatus aValue) {
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(aKey, aValue.name());
				// commit writes synchronously, so the value is on disk before setStatus returns.
				editor.commit();
			}
		}
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Null until a load or expand succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		Shoutcastradio_1578044153_b5ee9a65d8_PlaylistManager.currentPlaylist = playlist;
	}

}
