/*
 * Runs playlist jobs on a background worker: load, expand and save intents are handled one at a
 * time in onHandleIntent, and each outcome is announced through LocalBroadcastManager with the
 * filename, playlist id or status name as extras. setStatus keeps progress as a PlaylistStatus
 * both in a field and in private SharedPreferences, so the static isLoading, isSaving and
 * isExpanding checks can read it without a service instance. The loaded or expanded playlist sits
 * in the static currentPlaylist, which expand and save work on, so a load or setCurrentPlaylist
 * must come first. Cancel intents are caught in onStartCommand while the worker is busy.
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

public class Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager extends IntentService {
	/**
	 * Every action and broadcast name below is built on this prefix, while extras use the separate
	 * EXTRA_PREFIX.
	 */
	static final String PLAYLIST_MANAGER_ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022654_33f3b9a71d.PlaylistManager.";
	/*
	 * Commands
	 */
	static final String ACTION_LOAD = PLAYLIST_MANAGER_ACTION_PREFIX + "action.LOAD";
	static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.extra.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	/**
	 * Default age limit for ACTION_LOAD when the intent has no EXTRA_MAX_AGE_MILLISECS: 24 × 60 ×
	 * 60 × 1000 = 86,400,000 ms.
	 */
	static final long ONE_DAY_MILLISECS = 86400000L;

	static final String ACTION_EXPAND = PLAYLIST_MANAGER_ACTION_PREFIX + "action.EXPAND";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	static final String ACTION_SAVE = PLAYLIST_MANAGER_ACTION_PREFIX + "action.SAVE";

	static final String ACTION_CANCEL = PLAYLIST_MANAGER_ACTION_PREFIX + "action.CANCEL";

	/*
	 * Broadcasts
	 */
	private LocalBroadcastManager broadcaster;
	static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_ACTION_PREFIX
			+ "broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_ACTION_PREFIX
			+ "broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_ACTION_PREFIX
			+ "broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_ACTION_PREFIX
			+ "broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = PLAYLIST_MANAGER_ACTION_PREFIX + "broadcast.ERROR";

	/*
	 * Extras
	 */
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

	/**
	 * Shared preferences
	 */
	static final String PREFERENCES_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022654_33f3b9a71d.PlaylistManager";
	/**
	 * Single preferences key under which setStatus stores the status constant's name and
	 * readStatus reads it back.
	 */
	static final String STATUS_KEY = "STATUS";

	/*
	 * For cancelling
	 */
	private volatile boolean cancelled;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread and
	 * change them while onHandleIntent may be using them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/*
	 * Current playlist
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager() {
		super("Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager");
	}

	/**
	 * Sets a max age of 0, which turns off the staleness check in loadPlaylist so a saved copy of
	 * any age is accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager.ACTION_LOAD, 
				null, context, Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager.class);
		intent.putExtra(Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Shoutcastradio_1578022654_33f3b9a71d_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	/**
	 * Returns null when the load is cancelled, fails, is too old or throws. If the loader fails
	 * without throwing, the status is ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// now is taken before load runs, so the time spent loading doesn't count toward
				// the playlist's age.
				long now = System.currentTimeMillis();
				loader.load(this, filename);

				if (!loader.isCancelled() && !loader.hasFailed()) {
					// dt is the age of the saved data, measured from the loader's timestamp; a
					// negative dt (a timestamp after now) counts as stale unless the check is off.
					long dt = now - loader.timestamp;

					// Example: with the one-day default and a timestamp 30 hours old, dt is
					// 108,000,000, which exceeds 86,400,000, so the status becomes STALE and null
					// is returned; with a max age of 0 the same file is accepted.
					if (maxAgeMillisecs <= 0L || (dt >= 0 && dt <= maxAgeMillisecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return(playlist);
	}

	public static String actionPrefix() {
		return PLAYLIST_MANAGER_ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips the save and falls through to the
		// ERROR_SAVING broadcast, which carries the filename only if it isn't null.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}

			try {
				// SAVED is set and the saved broadcast sent only when save returns without an
				// IOException; an exception drops to the error path below.
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Error saving file
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field and the stored copy together; broadcastError reads the field, so callers
	 * must set the status before broadcasting an error.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent msg = new Intent();

		msg.setAction(BROADCAST_PLAYLIST_SAVED);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_FILENAME, filename);

		broadcaster.sendBroadcast(msg);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes to storage before returning, which is acceptable here because this
				// runs on the worker thread.
				editor.commit();
			}
		}
	}

	/**
	 * Sends BROADCAST_ERROR with the current status name so receivers can tell which step failed;
	 * filename and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent msg = new Intent();

		msg.setAction(BROADCAST_ERROR);
		msg.addCategory(Intent.CATEGORY_DEFAULT);
		msg.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			msg.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			msg.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(msg);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return(readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Both isLoading and isSaving count EXPANDING as busy, since an expand may finish with a save.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string must be a PlaylistStatus
	 * constant name for valueOf to accept it.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, ContextWrapper.MODE_PRIVATE);
		if (preferences != null) {
			if (preferences.contains(STATUS_KEY)) {
				String statusString = preferences.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusString);
			}
		}

		return(status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader is not cancelled while the status is SAVING, so a save under way when the
		// service is destroyed isn't cut short; running or pending loads and expands are
		// cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An intent without this extra gets the one-day limit, while createLoadIntent
				// always sets 0.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, ONE_DAY_MILLISECS);

				if (filename == null || "".equals(filename)) {
					// Error loading file
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

				// Cancellation is checked first because a cancelled load also returns null and
				// would otherwise be reported as PLAYLIST_NOT_LOADED.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if (playlist == null) {
					// NOT_LOADED carries the status loadPlaylist left, such as STALE, NOT_FOUND or
					// ERROR_LOADING, so a receiver can tell a missing file from an outdated one.
					Intent msg = new Intent();

					msg.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					msg.addCategory(Intent.CATEGORY_DEFAULT);
					msg.putExtra(EXTRA_STATUS, status.name());
					msg.putExtra(EXTRA_FILENAME, filename);

					broadcaster.sendBroadcast(msg);
				}
				else {
					if (playlist != null) {
						Intent msg = new Intent();

						msg.setAction(BROADCAST_PLAYLIST_LOADED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);

						// The loaded playlist becomes the one that later expand and save intents
						// use.
						currentPlaylist = playlist;
						msg.putExtra(EXTRA_FILENAME, filename);
						msg.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

						broadcaster.sendBroadcast(msg);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist from the last load, expand or
				// setCurrentPlaylist; without one it fails at once.
				Playlist first = currentPlaylist;
				String filename;

				if (first == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				String playlistId = first.id;
				Playlist second = null;
				// Each extra is an array resource id, and the four string arrays read below are
				// passed to addTracks together.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saving is requested only when the flag is set and filename isn't empty; a null
				// filename still passes here, and savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				if (cancelled) {
					// Cancelled!
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, first.id);
					return;
				}
				else if (first != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new Playlist.PlaylistExpander(first.id, first.title);

						if (expander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

							// Copies the playback modes so the expanded playlist keeps those of
							// the first one.
							expander.shuffleMode = first.shuffleMode;
							// Besides the playback modes, the folder is carried over as key, along
							// with the owner class name.
							expander.repeatMode = first.repeatMode;
							expander.key = first.folder;
							expander.ownerClassName = first.ownerClassName;

							second = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}

				// A cancel that lands during addTracks or build is caught here even if a playlist
				// was built, so that playlist is dropped rather than published.
				if (expander != null && expander.isCancelled()) {
					//Cancelled!
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (second != null) {
					setStatus(PlaylistStatus.EXPANDED);

					// AudioService is told about first before currentPlaylist is replaced by the
					// expanded playlist below.
					AudioService.onPlaylistExpanded(first);

					if (second != null) {
						Intent msg = new Intent();

						msg.setAction(BROADCAST_PLAYLIST_EXPANDED);
						msg.addCategory(Intent.CATEGORY_DEFAULT);

						currentPlaylist = second;
						msg.putExtra(EXTRA_PLAYLIST_ID, second.id);

						broadcaster.sendBroadcast(msg);
					}

					// The save runs after the EXPANDED broadcast, so receivers see the expansion
					// even if the save then fails.
					if (saveAfterExpanding) {
						savePlaylist(second, filename);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// Save works on currentPlaylist; the intent only supplies the filename.
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				// onStartCommand runs on the main thread, so these flags reach a job the worker
				// thread is still running; onHandleIntent does nothing with the cancel intent when
				// it later reaches the queue.
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which also cancels any loader or
				// expander still running or pending.
				stopSelf();
			}
		}

		return(super.onStartCommand(intent, flags, startId));
	}
}
