/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * and handles cancel requests as soon as they arrive on the main thread. Each request moves a
 * PlaylistStatus through setStatus, which keeps it in a field and also writes it to private
 * SharedPreferences. The static isLoading, isSaving and isExpanding checks read it back from
 * there. Results go out as local broadcasts, and a loaded or expanded playlist is kept in the
 * static currentPlaylist for receivers to fetch. SAVE and EXPAND both work on currentPlaylist, so
 * a load or setCurrentPlaylist must fill it first.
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

public class Shoutcastradio_1578044492_5d30f7830f_PlaylistManager extends IntentService {
	/**
	 * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Replaced on every load and every save; onStartCommand and onDestroy cancel it from the main
	 * thread, so it must be volatile.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent in onStartCommand and checked by the worker after a load and before
	 * an expansion.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller of
	 * getCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Shoutcastradio_1578044492_5d30f7830f_PlaylistManager() {
		super("Shoutcastradio_1578044492_5d30f7830f_PlaylistManager");
	}

	/**
	 * Builds a LOAD request with a max age of 0. That turns off the staleness test in
	 * loadPlaylist, which only applies when maxAge is above 0; without this extra the limit would
	 * default to one day.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(
			"com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.LOAD",
			null, context, Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.class);
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
			filename);
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
			0L);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1578044492_5d30f7830f_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Counts EXPANDING as saving too, because an expansion may end with a save when
	 * SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.";
	}

	/**
	 * Reads the status written by saveStatusToPrefs from the same preferences file and returns
	 * UNKNOWN when the key is absent; the stored string must match a PlaylistStatus constant name
	 * for valueOf to succeed.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context
			.getSharedPreferences(
				"com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager",
				MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
				status.name()));
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While SAVING the loader is left alone, because savePlaylist reuses the loader field for
		// the save; a pending or running load or expansion is cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	// Cancel requests are handled here so they take effect while a queued intent is being processed.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// After cancelling, the intent is still passed to super and queued, and onHandleIntent
			// returns at once when it reaches it.
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();

				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
					.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
				// 24 * 3600 * 1000 = 86,400,000 ms, which fits in int arithmetic before widening
				// to long; it is used only when the intent has no MAX_AGE extra.
				final long oneDayMillis = 24 * 3600 * 1000;
				final long maxAge = intent.getLongExtra(
					"com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS",
					oneDayMillis);
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation wins over the load result: even a playlist that did load is
					// reported as an error with status CANCELLED_LOADING.
					if (cancelled
						|| loader != null && loader.isCancelled()
						|| expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A null playlist here means loadPlaylist set STALE, NOT_FOUND or
						// ERROR_LOADING, and the not-loaded broadcast carries that status.
						if (playlist != null) {
							broadcastPlaylistLoaded(filename, playlist);
						} else
							broadcastPlaylistNotLoaded(filename);
					}
				} else {
					// A null or empty filename skips loading entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever currentPlaylist holds now; savePlaylist reports ERROR_SAVING when
				// the playlist or the filename is missing.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
					.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = basePlaylist.id;
				Playlist newPlaylist = null;
				// Each resource ID defaults to 0 when its extra is absent; the four arrays are
				// passed together to addTracks.
				final int filesId = intent
					.getIntExtra(
						"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID",
						0);
				final int titlesId = intent
					.getIntExtra(
						"com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID",
						0);
				final int descriptionsId = intent
					.getIntExtra(
						"com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						0);
				final int trackTypesId = intent
					.getIntExtra(
						"com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						0);
				final String filename = intent
					.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
				// Saving afterwards needs a filename other than the empty string and the
				// SAVE_AFTER_EXPANDING flag. A null filename passes the first test and is then
				// rejected inside savePlaylist.
				final boolean saveAfterExpansion = !"".equals(filename)
					&& intent
						.getBooleanExtra(
							"com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);
				// A cancel that arrived before this point stops the expansion before any resources
				// are read.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, basePlaylist.id);
					return;
				} else if (basePlaylist != null) {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(
							basePlaylist.id, basePlaylist.title);
						if (expander != null) {
							final String[] files = res
								.getStringArray(filesId);
							final String[] titles = res
								.getStringArray(titlesId);
							final String[] descriptions = res
								.getStringArray(descriptionsId);
							final String[] trackTypes = res
								.getStringArray(trackTypesId);
							// The expanded playlist inherits the base playlist's metadata, with
							// its folder used as the expander key.
							expander.description = basePlaylist.description;
							expander.artist = basePlaylist.artist;
							expander.album = basePlaylist.album;
							expander.imageUrl = basePlaylist.imageUrl;
							expander.key = basePlaylist.folder;
							expander.ownerClassName = basePlaylist.ownerClassName;
							newPlaylist = expander.addTracks(files, titles,
								descriptions, trackTypes).build();
						}
					}
				}
				// A cancel that reached the expander during addTracks or build is reported as
				// CANCELLED_EXPANDING, even if a playlist was built.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (newPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					// AudioService is told about the base playlist. The broadcast then replaces
					// currentPlaylist with the expanded one before the optional save writes it.
					setStatus(PlaylistStatus.EXPANDED);
					AudioService.onPlaylistExpanded(basePlaylist);
					if (newPlaylist != null)
						broadcastPlaylistExpanded(newPlaylist);
					if (saveAfterExpansion) {
						savePlaylist(newPlaylist, filename);
					}
				}
			} else if ("com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.action.CANCEL".equals(action)) {
				return;
			}
		}
	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Stored in the field before loading, so a cancel from onStartCommand or onDestroy can
		// reach it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
			try {
				// The clock is read before the load, so time spent loading does not count toward
				// the age.
				final long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
					// currentTime, age is 90,000,000, so the status is STALE and null is returned.
					// A timestamp after currentTime gives a negative age and is also STALE.
					final long age = currentTime - loader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge))
						setStatus(PlaylistStatus.STALE);
					else {
						// Only a fresh playlist is built and handed to AudioService.
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException e) {
				// Caught ahead of its superclass IOException, so a missing file is told apart from
				// other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Every failure path, including a null playlist or an empty filename, falls through to
		// ERROR_SAVING and an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename)) {
			boolean success = false;
			setStatus(PlaylistStatus.SAVING);
			// Reuses the loader field, which is why onDestroy leaves it alone while the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (success) {
					broadcastPlaylistSaved(filename);
					return;
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field first and then persists the name with commit, which writes synchronously,
	 * so the broadcast that follows and any readStatus call agree.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatusToPrefs("STATUS", status);
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		final String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_LOADED";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory("android.intent.category.DEFAULT");
		// currentPlaylist is set before sending, so a receiver calling getCurrentPlaylist sees the
		// new playlist.
		currentPlaylist = playlist;
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
			filename);
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID",
			playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		final String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_SAVED";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory("android.intent.category.DEFAULT");
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
			filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		final String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory("android.intent.category.DEFAULT");
		// The current status tells receivers why nothing was loaded.
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS",
			status.name());
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
			filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		final String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory("android.intent.category.DEFAULT");
		currentPlaylist = playlist;
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID",
			playlist.id);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final String action = "com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager.broadcast.ERROR";
		Intent intent = new Intent();
		intent.setAction(action);
		intent.addCategory("android.intent.category.DEFAULT");
		// STATUS is always included, but filename and playlist ID only when not null. Load and
		// save errors therefore carry the filename, and expand errors carry the ID when a base
		// playlist existed.
		intent.putExtra(
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS",
			status.name());
		if (filename != null)
			intent.putExtra(
				"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME",
				filename);
		if (playlistId != null)
			intent.putExtra(
				"com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID",
				playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatusToPrefs(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev516441.app513259.Shoutcastradio_1578044492_5d30f7830f.PlaylistManager",
			MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

}
