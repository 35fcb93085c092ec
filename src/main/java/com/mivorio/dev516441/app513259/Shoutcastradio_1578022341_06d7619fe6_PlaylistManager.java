/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread and reports each
 * outcome as a local broadcast. It also writes its progress as a PlaylistStatus name to private
 * SharedPreferences, so any component can call isLoading, isSaving or isExpanding without binding
 * to the service. A loaded or expanded playlist is kept in a static field. ACTION_EXPAND works on
 * that current playlist and ACTION_SAVE writes it, so a load must come first. ACTION_CANCEL is
 * handled on the main thread in onStartCommand, so it takes effect while another intent is still
 * being processed.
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

public class Shoutcastradio_1578022341_06d7619fe6_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager.";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String ERROR = BROADCAST_PREFIX + "ERROR";

	static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.extra.";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * 1440 minutes × 60 s × 1000 ms = 86,400,000 ms, which is one day. It applies when a load
	 * intent has no EXTRA_MAX_AGE_MILLISECS.
	 */
	static final long DEFAULT_MAX_AGE_MILLISECS_FOR_PLAYLIST_REFRESH = 1440L * 60L * 1000L;
	static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022341_06d7619fe6.PlaylistManager";
	static final String STATUS_PREFS_KEY = "STATUS";

	/**
	 * Static, so the playlist outlives each service instance. ACTION_EXPAND and ACTION_SAVE read
	 * it, and it is replaced only after a successful load or expand.
	 */
	private static Playlist playlist = null;
	/**
	 * Volatile because the worker thread assigns these and the main thread reads them in
	 * onStartCommand and onDestroy. savePlaylist also reuses the loader field.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager lbm;
	/**
	 * Set on the main thread and never cleared in this class, so later intents handled by the same
	 * instance also see it.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to setStatus. Broadcasts read their EXTRA_STATUS from here.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578022341_06d7619fe6_PlaylistManager() {
		super("Shoutcastradio_1578022341_06d7619fe6_PlaylistManager");
	}

	static Intent createLoadIntent(Context ctx, String file) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, ctx, Shoutcastradio_1578022341_06d7619fe6_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, file);
		// A max age of 0 makes loadPlaylist accept the file whatever its timestamp.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return playlist;
	}

	static void setCurrentPlaylist(Playlist p) {
		playlist = p;
	}

	/**
	 * EXPANDING counts as saving here because an expand can end in a save.
	 */
	static boolean isSaving(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper ctx) {
		PlaylistStatus status = getStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted status rather than the field, so it works without a live service
	 * instance. It returns UNKNOWN when the key is absent.
	 */
	private static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS_PREFS_KEY))
				retVal = PlaylistStatus.valueOf(prefs.getString(STATUS_PREFS_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return retVal;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through lbm, so it must be set here, before any intent is handled.
		lbm = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load is cancelled on destroy. This is skipped while SAVING, when
		// the loader field holds the saving loader.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so cancelling
			// here interrupts the intent onHandleIntent is working on.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// The cancel intent is still enqueued, but its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				final long defaultMaxAge = DEFAULT_MAX_AGE_MILLISECS_FOR_PLAYLIST_REFRESH;
				// An absent extra means the one-day default. createLoadIntent passes 0 instead.
				long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, defaultMaxAge);

				Playlist p = null;
				// A null or empty filename gives ERROR_LOADING and an ERROR broadcast with no
				// filename extra, because broadcastError skips null values.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					p = loadPlaylist(filename, max_age_millisecs);

					// Cancellation is checked after the load returns. The check includes an
					// expander left over from an earlier expand on this instance.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {
						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The current playlist is set before sending, so receivers calling
							// getCurrentPlaylist see the new one.
							setCurrentPlaylist(p);
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							lbm.sendBroadcast(broadcastIntent);
						}
					} else {
						// Here the status left by loadPlaylist, such as STALE, NOT_FOUND or
						// ERROR_LOADING, tells receivers why nothing loaded.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						lbm.sendBroadcast(broadcastIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist current = getCurrentPlaylist();
				if (current != null) {
					String playlistId = current.id;
					// All four resource extras default to 0, which is not a valid resource id.
					// Callers must supply each one, or getStringArray throws
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the flag set and a non-empty filename. A null filename passes
					// this test, but savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist p = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.id);
					} else if (current != null) {
						Resources res = getResources();
						if (res != null) {
							// The expander takes the current playlist's id, title and metadata,
							// then adds tracks from the four parallel resource arrays.
							expander = new Playlist.PlaylistExpander(current.id, current.title);
							if (expander != null) {
								String[] fileNames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.author = current.author;
								expander.imageUrl = current.imageUrl;
								expander.description = current.description;
								expander.link = current.link;
								expander.key = current.folder;
								expander.ownerClassName = current.ownerClassName;

								p = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked again because a cancel may arrive during building. The status test
					// prevents a second broadcast when the one at the earlier cancel check already
					// went out.
					if (cancelled || (expander != null && expander.isCancelled())) {
						if (status != PlaylistStatus.CANCELLED_EXPANDING) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
					} else if (p != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion (current),
						// not p.
						AudioService.onPlaylistExpanded(current);

						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(p);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							lbm.sendBroadcast(broadcastIntent);
						}

						if (saveAfterExpanding)
							savePlaylist(p, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// There is no current playlist, so the ERROR broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				Playlist p = getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// If nothing is loaded, p is null and savePlaylist reports ERROR_SAVING.
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}

	/**
	 * Returns a playlist only when the load succeeds and the file is young enough. Otherwise it
	 * returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return playlist;

		try {
			long currentTimeMillis = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				// On cancel the status stays LOADING. onHandleIntent detects the cancel through
				// loader.isCancelled.
				if (!loader.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} else {
				// For example, with maxAge 86,400,000 and a file saved 2 h ago, the age is
				// 7,200,000, which gives FRESH. At 25 h the file is STALE. A timestamp in the
				// future makes the age negative, which is STALE unless maxAge <= 0.
				long playlist_age = currentTimeMillis - loader.timestamp;

				if (maxAge <= 0 || playlist_age >= 0 && playlist_age <= maxAge) {
					playlist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			// This catch must come before IOException because FileNotFoundException is a subclass
			// of it.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	private void saveStatus(String statusKey, PlaylistStatus statusVal) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(statusKey, statusVal.name());
				// commit writes synchronously, so the status is stored before the work continues.
				editor.commit();
			}
		}
	}

	private void setStatus(PlaylistStatus s) {
		this.status = s;
		// The field and the stored value are updated together, so broadcasts and getStatus agree.
		saveStatus(STATUS_PREFS_KEY, s);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		lbm.sendBroadcast(broadcastIntent);
	}

	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// This replaces the loader field. Any path that does not reach the return below ends
			// in ERROR_SAVING.
			loader = new Playlist.PlaylistLoader(p);
			if (loader == null)
				return;

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		lbm.sendBroadcast(broadcastIntent);
	}
}
