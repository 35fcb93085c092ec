/*
 * Loads, expands and saves playlists one intent at a time on the IntentService worker thread, and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus in the volatile
 * field and in shared preferences under PM_STATUS, so the static isLoading, isExpanding and
 * isSaving helpers can read it from other components. The static currentPlaylist is shared state:
 * a successful load or expand replaces it, and expand and save both read it, so they need a prior
 * load or setCurrentPlaylist. A cancel intent is acted on in onStartCommand, and the worker checks
 * the flags it sets once loading or expanding returns.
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

public class Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager extends IntentService {

	private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while the worker
	 * creates and uses the loader; savePlaylist also reuses this field for a loader that wraps the
	 * playlist being saved.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only by a cancel intent and never reset, so any later load or expand handled by this
	 * same instance reports as cancelled.
	 */
	private volatile boolean cancelled;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the last loaded or expanded playlist outlives this service instance and is seen
	 * by every later intent.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager() {
		super("Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager");
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any broadcast helper, since they all send through this manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING the loader wraps the playlist being written, so it is left alone and the
		// save can complete.
		if (status != PlaylistStatus.SAVING && loader != null)
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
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
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Default max age is 24*60*60*1000 = 86,400,000 ms, one day; createLoadIntent
				// passes 0, which accepts a playlist of any age.
				final long maxAgeMilliSecs = intent
						.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
								24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
				// A null playlist here may mean STALE, NOT_FOUND or ERROR_LOADING;
				// broadcastNotLoaded carries the status name so receivers can tell them apart. Any
				// cancellation instead ends as CANCELLED_LOADING.
				if (!cancelled && (loader == null || !loader.isCancelled())
						&& (expander == null || !expander.isCancelled())) {
					if (playlist != null) {
						broadcastLoaded(filename, playlist);
					} else {
						broadcastNotLoaded(filename);
					}
					return;
				}
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Copied into a local so a concurrent setCurrentPlaylist cannot change the
				// playlist partway through the expand.
				final Playlist playlist = currentPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = playlist.id;
				Playlist expandedPlaylist = null;
				// All four ids must name string-array resources; 0 is what getIntExtra returns
				// when an extra is absent.
				final int pathsResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent
						.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent
						.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// A null filename still gives save true when the flag is set, because
				// "".equals(null) is false; savePlaylist then reports ERROR_SAVING.
				final boolean save = !"".equals(filename)
						&& intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
				} else if (playlist != null) {
					final Resources res = getResources();
					if (res != null) {
						// The expander takes the source playlist's id, title and metadata, then
						// builds a new playlist from the four parallel resource arrays.
						expander = new Playlist.PlaylistExpander(playlist.id,
								playlist.title);
						if (expander != null) {
							final String[] paths = res
									.getStringArray(pathsResId);
							final String[] titles = res
									.getStringArray(titlesResId);
							final String[] descriptions = res
									.getStringArray(descriptionsResId);
							final String[] trackTypes = res
									.getStringArray(trackTypesResId);
							expander.description = playlist.description;
							expander.album = playlist.album;
							expander.artist = playlist.artist;
							expander.imageUrl = playlist.imageUrl;
							expander.key = playlist.folder;
							expander.ownerClassName = playlist.ownerClassName;
							expandedPlaylist = expander.addTracks(paths, titles,
									descriptions, trackTypes).build();
						}
					}
				}
				// Checked after build because a cancel can arrive from the main thread while
				// tracks are being added.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(playlist);
					// broadcastExpanded makes the expanded playlist the current one, so a later
					// SAVE intent writes it.
					broadcastExpanded(expandedPlaylist);
					if (save) {
						savePlaylist(expandedPlaylist, filename);
						return;
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Saves whatever currentPlaylist holds; savePlaylist reports ERROR_SAVING if
				// nothing was loaded or expanded yet.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here rather than in onHandleIntent because queued intents run in order, so a
		// cancel there would only run after the work it should stop; super still queues it, and
		// onHandleIntent then ignores it.
		if (intent != null
				&& ACTION_CANCEL.equals(intent.getAction())) {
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

	private Playlist loadPlaylist(final String filename,
			final long maxAgeMilliSecs) {
		Playlist playlist = null;
		// Stored in the field before load starts so a cancel arriving meanwhile can mark this
		// loader.
		if ((loader = new Playlist.PlaylistLoader()) != null) {
			try {
				final long start = System.currentTimeMillis();
				loader.load(this, filename);
				long age;
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: start 10,000 and timestamp 4,000 give age 6,000, within one day, so
					// FRESH; a timestamp after start gives a negative age and STALE unless max age
					// is 0 or less.
					age = start - loader.timestamp;
					// A non-positive max age accepts a playlist of any age.
					if (maxAgeMilliSecs <= 0 || !(age < 0)
							&& !(age > maxAgeMilliSecs)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, of which it is a subclass, so a missing file is
				// reported as NOT_FOUND rather than as an error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces the loader field; onDestroy sees SAVING and does not cancel this loader.
		if ((loader = new Playlist.PlaylistLoader(playlist)) == null) {
			return;
		}
		try {
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void storeStatus(final String key, final PlaylistStatus status) {
		// The preferences file is the action prefix without its trailing dot; readStatus must use
		// the same name to see these values.
		SharedPreferences prefs = getSharedPreferences(getActionPrefix()
				.substring(0, getActionPrefix().length() - 1),
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows reaches any receiver that reads it.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		storeStatus(PM_STATUS, this.status);
	}

	private void broadcastLoaded(final String filename, Playlist playlist) {
		if (playlist == null) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so receivers calling getCurrentPlaylist get this playlist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist expandedPlaylist) {
		if (expandedPlaylist == null) {
			return;
		}
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_EXPANDED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		currentPlaylist = expandedPlaylist;
		intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Receivers read the cause of the failure from this status name, e.g. NOT_FOUND or
		// CANCELLED_EXPANDING.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				getActionPrefix().substring(0,
						getActionPrefix().length() - 1), Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PM_STATUS)) {
			// The stored string must be a PlaylistStatus constant name, since valueOf rejects any
			// other value.
			status = PlaylistStatus.valueOf(prefs.getString(PM_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING also counts as loading here, and as saving in isSaving.
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578042800_dc4f48aa79_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept a stored playlist however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042800_dc4f48aa79.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";

	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getActionPrefix()
			+ "action.EXPAND";
	/**
	 * Preferences key under which setStatus stores the latest status name.
	 */
	private static final String PM_STATUS = "STATUS";
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getActionPrefix()
			+ "action.CANCEL";

	private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

}
