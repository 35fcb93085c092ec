/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * updateStatus records each request's progress both in a field and in private shared preferences.
 * Static helpers such as isLoading and isBusy read that stored status, so callers can query it
 * without holding the running service. Results go out as local broadcasts carrying a file name,
 * playlist id or status name, while the playlist itself sits in the static _loadedPlaylist. A
 * cancel request does not wait in the queue: onStartCommand flags the current loader and expander
 * at once and stops the service.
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

public class Shoutcastradio_1578020861_99bc191580_PlaylistManager extends IntentService {

	/* Playlist actions */
	private static final String ACTION_LOAD = getPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND = getPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE = getPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL = getPrefix() + "action.CANCEL";

	/* Playlist broadcasts */
	private static final String BROADCAST_PLAYLIST_LOADED = getPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = getPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = getPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = getPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = getPrefix() + "broadcast.ERROR";

	/* Parameter names */
	private static final String PARAM_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	private static final String PARAM_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String PARAM_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String PARAM_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String PARAM_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String PARAM_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PARAM_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	private static final String PARAM_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	private static final String PARAM_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * One day in milliseconds, used only when a load intent has no max-age extra; createLoadIntent
	 * supplies 0 instead.
	 */
	private static final long MAX_PLAYLIST_AGE_MILLISECS = 86400000L;

	private static final String PREFERENCES_FILE_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager";

	/* Status records */
	private static final String RECORD_STATUS = "STATUS";

	/* The single loaded playlist */
	private static Playlist _loadedPlaylist;

	/**
	 * These are written on the worker thread but cancelled from onStartCommand and onDestroy on
	 * the main thread, hence volatile; _cancelled is never cleared once set, so it affects every
	 * later intent this instance handles.
	 */
	private volatile Playlist.PlaylistLoader _loader;
	private volatile Playlist.PlaylistExpander _expander;
	private volatile boolean _cancelled;
	private LocalBroadcastManager _broadcaster;
	private volatile PlaylistStatus _status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578020861_99bc191580_PlaylistManager() {
		super("Shoutcastradio_1578020861_99bc191580_PlaylistManager");
	}

	public static String getPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578020861_99bc191580.PlaylistManager.";
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static void setLoadedPlaylist(Playlist playlist) {
		_loadedPlaylist = playlist;
	}

	static Playlist getLoadedPlaylist() {
		return _loadedPlaylist;
	}

	/**
	 * EXPANDING counts as loading here, and isBusy counts SAVING and EXPANDING, so LOADING alone
	 * makes isLoading true but not isBusy.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isBusy(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Falls back to UNKNOWN when no record has been written yet, so a query before any request
	 * reports UNKNOWN.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains(RECORD_STATUS)) {
			status = PlaylistStatus.valueOf(preferences.getString(
					RECORD_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static Intent createLoadIntent(Context context, String fileName) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Shoutcastradio_1578020861_99bc191580_PlaylistManager.class);
		intent.putExtra(PARAM_FILENAME, fileName);
		// A zero max age turns off the staleness test in loadPlaylist, so a file of any age loads.
		intent.putExtra(PARAM_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Returns null when the load is cancelled, failed, stale or missing. A cancelled
	 * load writes no status here, so the caller's LOADING stays until the caller reports it.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		Playlist playlist = null;

		_loader = new Playlist.PlaylistLoader();
		if (_loader != null) {
			try {
				// Taken before the load starts, so the time spent reading the file does not add to
				// the file's age.
				final long now = System.currentTimeMillis();
				_loader.load(this, fileName);
				if (_loader.isCancelled()) {
					// user cancelled
				} else if (!_loader.hasFailed()) {
					// make sure we didn't load a stale file
					final long ageMilliSecs = now - _loader.timestamp;
					// && binds tighter than ||, so the file is accepted when no limit is set or
					// when its age lies in [0, max]. With max 86400000 and a one-hour-old
					// timestamp, the age is 3600000 and the status is FRESH. A timestamp in the
					// future gives a negative age and STALE.
					if (maxAgeMilliSecs <= 0
							|| ageMilliSecs >= 0
							&& ageMilliSecs <= maxAgeMilliSecs) {
						playlist = _loader.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(playlist);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fne) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// Null or empty inputs skip the loader and report ERROR_SAVING, with the possibly null
		// file name, in the error broadcast.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {

			updateStatus(PlaylistStatus.SAVING);

			// The saving loader replaces _loader, which is why onDestroy checks for SAVING before
			// cancelling it.
			_loader = new Playlist.PlaylistLoader(playlist);
			if (_loader != null) {
				try {
					_loader.save(this, fileName);
					updateStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(fileName);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	private void broadcastPlaylistSaved(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		// LocalBroadcastManager matches a filter only if it lists every category the intent
		// carries, so receivers must include CATEGORY_DEFAULT.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_FILENAME, fileName);
		_broadcaster.sendBroadcast(intent);
	}

	private void broadcastError(String fileName, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells receivers which step ended the request, such as CANCELLED_LOADING
		// or ERROR_SAVING.
		intent.putExtra(PARAM_STATUS, _status.name());
		if (fileName != null) {
			intent.putExtra(PARAM_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(PARAM_PLAYLIST_ID, playlistId);
		}
		_broadcaster.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				_cancelled = true;
				if (_loader != null) {
					_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (_expander != null) {
					_expander.cancel();
				}
				// Stopping leads to onDestroy, which repeats the cancellation for anything still
				// pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left to finish, and a loader is cancelled only while it is pending
		// or running.
		if (_status != PlaylistStatus.SAVING
				&& _loader != null
				&& (_loader.isPending() || _loader.isRunning())) {
			_loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (_expander != null) {
			if (_expander.isPending() || _expander.isRunning()) {
				_expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Load playlist
				updateStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra(PARAM_FILENAME);
				final long maxAgeMilliSecs = intent.getLongExtra(
						PARAM_MAX_AGE_MILLISECS, MAX_PLAYLIST_AGE_MILLISECS);
				if (fileName == null || "".equals(fileName)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					final Playlist playlist = loadPlaylist(fileName,
							maxAgeMilliSecs);
					// Checked before the result, so a load cancelled midway reports
					// CANCELLED_LOADING even if a playlist came back.
					if (_cancelled || _loader != null && _loader.isCancelled()
							|| _expander != null && _expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (playlist != null) {
						broadcastPlaylistLoaded(playlist, fileName);
					} else {
						// The broadcast carries the status loadPlaylist recorded: STALE, NOT_FOUND
						// or ERROR_LOADING.
						broadcastPlaylistNotLoaded(fileName);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				// Expansion works on the playlist in the static field, so a load must have
				// succeeded first; without one, ERROR_EXPANDING is broadcast with no ids.
				Playlist playlist = _loadedPlaylist;
				Playlist expandedPlaylist = null;
				String playlistId = null;

				if (playlist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					playlistId = playlist.id;
					final int filenamesArrayResId = intent.getIntExtra(
							PARAM_FILES_RES_ID, 0);
					final int titlesArrayResId = intent.getIntExtra(
							PARAM_TITLES_RES_ID, 0);
					final int descriptionsArrayResId = intent.getIntExtra(
							PARAM_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesArrayResId = intent.getIntExtra(
							PARAM_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(PARAM_FILENAME);
					// An empty file name turns saving off, but a null one passes this test;
					// savePlaylist then records ERROR_SAVING even though the expansion succeeded.
					final boolean saveAfterExpanding = (!"".equals(filename))
							&& intent.getBooleanExtra(
									PARAM_SAVE_AFTER_EXPANDING, false);

					// A cancel already flagged ends the request before any resource arrays are
					// read.
					if (_cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							_expander = new Playlist.PlaylistExpander(
									playlist.id,
									playlist.title);
							if (_expander != null) {
								final String[] filenames = resources
										.getStringArray(filenamesArrayResId);
								final String[] titles = resources
										.getStringArray(titlesArrayResId);
								final String[] descriptions = resources
										.getStringArray(descriptionsArrayResId);
								final String[] trackTypes = resources
										.getStringArray(trackTypesArrayResId);
								_expander.artist = playlist.artist;
								_expander.description = playlist.description;
								_expander.album = playlist.album;
								_expander.imageUrl = playlist.imageUrl;
								_expander.key = playlist.folder;
								_expander.ownerClassName = playlist.ownerClassName;
								expandedPlaylist = _expander.addTracks(filenames,
										titles, descriptions, trackTypes).build();
							}
						}
					}

					// Cancellation outranks a built result, so a playlist completed as the cancel
					// landed is neither stored nor broadcast.
					if (_expander != null && _expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						updateStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(playlist);

						// This also replaces _loadedPlaylist with the expanded playlist, so a
						// later ACTION_SAVE or getLoadedPlaylist sees the expanded one.
						broadcastPlaylistExpanded(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Save playlist
				final Playlist playlist = _loadedPlaylist;
				final String filename = intent.getStringExtra(PARAM_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Receivers get only the id and fetch the playlist itself through getLoadedPlaylist.
			_loadedPlaylist = playlist;
			intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
			_broadcaster.sendBroadcast(intent);
		}
	}

	private void broadcastPlaylistNotLoaded(String fileName) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(PARAM_STATUS, _status.name());
		intent.putExtra(PARAM_FILENAME, fileName);
		_broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			_loadedPlaylist = playlist;
			intent.putExtra(PARAM_FILENAME, fileName);
			intent.putExtra(PARAM_PLAYLIST_ID, playlist.id);
			_broadcaster.sendBroadcast(intent);
		}
	}

	/**
	 * The field is set first, then the shared record, so broadcasts built on this thread and
	 * readStatus calls elsewhere agree.
	 */
	private void updateStatus(PlaylistStatus status) {
		_status = status;
		persistStatus(RECORD_STATUS, _status);
	}

	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
				PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so the status is stored before the broadcast that
				// follows, and a readStatus made on receipt already sees it.
				editor.commit();
			}
		}
	}

}
