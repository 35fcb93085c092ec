/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each request records a PlaylistStatus both in the
 * status field and in private SharedPreferences, so the static isLoading, isSaving and isExpanding
 * checks can answer from other components without a service instance. A loaded or expanded
 * playlist is kept in the static currentPlaylist, which the expand and save actions read, so a
 * load (or setCurrentPlaylist) has to come first. Cancellation is caught in onStartCommand on the
 * main thread, because a queued cancel intent would otherwise wait behind the running work.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.mivorio.dev516441.app513259.Playlist.PlaylistExpander;
import com.mivorio.dev516441.app513259.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager extends IntentService {
	
	private static final String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager.";
	
	private static final String PREFS = "com.mivorio.dev516441.app513259.Shoutcastradio_1578042702_7e0cc2bad8.PlaylistManager";
	
	private static final String STATUS = "STATUS";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

	static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Unlike ACTION_PREFIX, this prefix has no Shoutcastradio segment, so extra keys must come
	 * from these constants rather than being rebuilt from the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.mivorio.dev516441.app513259.PlaylistManager.extra.";
	
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	
	static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	/**
	 * Read as a long; a value of 0 or below skips the staleness check in loadPlaylist.
	 */
	static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	/**
	 * Honoured only when EXTRA_FILENAME is not the empty string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives each service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist; the show methods write it on the worker thread,
	 * and EXPAND and SAVE read it there.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel the loader
	 * and expander that the worker thread is using; both loadPlaylist and savePlaylist replace
	 * this field.
	 */
	private volatile PlaylistLoader playlistLoader;
	
	private volatile PlaylistExpander playlistExpander;
	
	/**
	 * In-memory copy of the last status; broadcastError and showPlaylistNotLoaded read it, so
	 * setStatus has to run before each of those broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Set on the main thread by a cancel intent and never cleared in this instance, so later load
	 * and expand requests handled by the same instance report as cancelled.
	 */
	private volatile boolean cancelled;

	public Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager() {
		super("Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager");
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any component; EXPANDING
	 * counts as loading here and also as saving in isSaving.
	 */
	static boolean isLoading(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when the key was never written; the stored string is turned back into the
	 * enum by name, matching what saveStatus writes with name().
	 */
	private static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(STATUS,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Updates the field first and then persists it, so the broadcasts and the static checks agree
	 * once this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS, status);
	}
	
	private void saveStatus(final String key, final PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus in another component sees the new
				// value as soon as setStatus returns.
				editor.commit();
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before any request runs, since every broadcast method uses it;
		// LocalBroadcastManager delivers only to receivers in this process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader is not marked cancelled while status is SAVING, so teardown leaves a write
		// alone; a pending or running expander is cancelled in either case.
		if (this.status != PlaylistStatus.SAVING && playlistLoader != null
				&& (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect at once instead of waiting behind the request that onHandleIntent is processing.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistLoader != null) {
				playlistLoader.state = PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent then does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// Defaults to 86,400,000 ms, one day, when the extra is absent; createLoadIntent
				// always sets it to 0, which turns the age check off.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000l);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked before the null test because a cancelled load also returns null;
					// this way it reports CANCELLED_LOADING instead of NOT_LOADED.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled())
							|| (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						showPlaylistLoaded(playlist, filename);
						return;
					}
					// The broadcast carries whatever status loadPlaylist left, such as STALE,
					// NOT_FOUND or ERROR_LOADING.
					showPlaylistNotLoaded(filename);
					return;
				}
				// Reached for a null or empty filename.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy of the static reference, so the rest of the expand works on one
				// playlist even if currentPlaylist is replaced.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;
					Playlist expandedPlaylist = null;
					// All four ids default to 0 when absent; getStringArray throws
					// Resources.NotFoundException for an id it cannot find, so callers supply each
					// one.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving is skipped here only for an empty filename; a null filename passes
					// this test, and savePlaylist then answers it with ERROR_SAVING.
					final boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistExpander(playlist.id, playlist.title);
							if (playlistExpander != null) {
								final String[] filesRes = resources.getStringArray(filesResId);
								final String[] titlesRes = resources.getStringArray(titlesResId);
								final String[] descriptionsRes = resources.getStringArray(descriptionsResId);
								final String[] trackTypesRes = resources.getStringArray(trackTypesResId);
								playlistExpander.author = playlist.author;
								playlistExpander.genre = playlist.genre;
								playlistExpander.description = playlist.description;
								playlistExpander.imageUrl = playlist.imageUrl;
								// The playlist's folder becomes the expander's key.
								playlistExpander.key = playlist.folder;
								playlistExpander.ownerClassName = playlist.ownerClassName;
								// Runs on the worker thread, so cancel() from onStartCommand can
								// stop it; the check below then reports CANCELLED_EXPANDING
								// instead of an error.
								expandedPlaylist = playlistExpander.addTracks(filesRes, titlesRes, descriptionsRes, trackTypesRes).build();
							}
						}
					}
					if (playlistExpander != null
							&& (playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						// showPlaylistExpanded also replaces currentPlaylist with the expanded
						// playlist, so later SAVE actions write that version.
						showPlaylistExpanded(expandedPlaylist);
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
						return;
					}
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// Reached when no playlist has been loaded or set; the error carries neither a
				// filename nor an id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist reports ERROR_SAVING if currentPlaylist is null or the filename is
				// null or empty.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation itself is handled in onStartCommand.
			}
		}
	}
	
	/**
	 * Returns the playlist only when the load succeeded and the file is fresh; otherwise it
	 * returns null and leaves the reason in status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		Playlist playlist = null;
		PlaylistStatus status;
		this.playlistLoader = new PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before load, so the age is measured from the moment the request started.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = now - playlistLoader.timestamp;
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, age
					// exceeds maxAge and the result is STALE; a timestamp in the future gives a
					// negative age and is STALE too.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = playlistLoader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(playlist);
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			} catch (final FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
			} catch (final IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
			}
			setStatus(status);
		}
		return playlist;
	}
	
	/**
	 * Writes through a new PlaylistLoader built around the playlist; it replaces the load loader
	 * in the field, so a later cancel or teardown targets the save.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			// Set again here because the expand path also calls this method, while status is
			// EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			this.playlistLoader = new PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.save(this, filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
				return;
			}
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
			return;
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void showPlaylistLoaded(final Playlist playlist, final String filename) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Stored before the broadcast goes out, so a receiver can fetch the playlist through
			// getCurrentPlaylist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			intent.putExtra(EXTRA_FILENAME, filename);
			broadcaster.sendBroadcast(intent);
		}
	}

	private void showPlaylistExpanded(final Playlist playlist) {
		if (playlist != null) {
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(intent);
		}
	}
	
	private void showPlaylistNotLoaded(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Either id argument may be null and is then left out, but the status extra is always
		// taken from the field.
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
	 * Passes maxAge 0, so loads started with this intent are never judged stale.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		return createLoadIntent(context, filename, 0L);
	}
	
	private static Intent createLoadIntent(final Context context, final String filename,
			final long maxAge) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578042702_7e0cc2bad8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
		return intent;
	}
	
}
