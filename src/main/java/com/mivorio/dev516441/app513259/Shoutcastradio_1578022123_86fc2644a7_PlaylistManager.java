/*
 * Runs as an IntentService that loads, expands and saves a playlist on its worker thread, one
 * queued intent at a time, and reports each outcome through local broadcasts. onHandleIntent
 * dispatches on the action: LOAD reads a file through Playlist.PlaylistLoader, EXPAND builds a
 * larger playlist from string-array resources with Playlist.PlaylistExpander, and SAVE writes the
 * current playlist back out. A loaded or expanded playlist is kept in a static field that other
 * code reads and replaces through static accessors. Each status change is also written to a
 * private SharedPreferences file, so the static isLoading, isSaving and isExpanding checks can
 * answer from any context. onStartCommand handles CANCEL on the main thread by flagging the
 * running loader and expander.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Shoutcastradio_1578022123_86fc2644a7_PlaylistManager extends IntentService {
	/**
	 * Shared start of every action and broadcast name; getActionPrefix hands it to code that
	 * builds matching filters, while the extra keys below use their own fixed namespace.
	 */
	private static final String PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager.";

	/**
	 * Name of the SharedPreferences file that holds just the last status, under the STATUS_PREF
	 * key.
	 */
	private static final String PREFS_FILE = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022123_86fc2644a7.PlaylistManager";
	private static final String STATUS_PREF = "STATUS";

	public static final String ACTION_LOAD = PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED
		= PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED
		= PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED
		= PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR
		= PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED
		= PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	
	public static final String EXTRA_FILENAME 
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID 
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS 
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS 
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID 
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID 
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING
		= "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives a single service instance: it is set after a successful load or
	 * expand, and read by SAVE, by EXPAND and by receivers of the loaded and expanded broadcasts.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy, on the
	 * main thread, read them to cancel.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * In-memory copy of the persisted status; broadcastError and the not-loaded broadcast read it,
	 * so it has to be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Set on the main thread by a CANCEL intent and read on the worker; nothing here resets it, so
	 * it stays set for the rest of this instance.
	 */
	private volatile boolean cancelled;

	public static String getActionPrefix() {
		return PREFIX;
	}


	public Shoutcastradio_1578022123_86fc2644a7_PlaylistManager() {
		super("Shoutcastradio_1578022123_86fc2644a7_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the freshness check in loadPlaylist, so the file is accepted
	 * however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, 
				Shoutcastradio_1578022123_86fc2644a7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, the file is missing, or an
	 * IOException occurs. On cancel the status stays as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		
		store = new Playlist.PlaylistLoader();
		if (store != null) {
			try {
				final long startTime = System.currentTimeMillis();
				// Runs synchronously on the worker thread; a cancel from onStartCommand shows up
				// afterwards through isCancelled.
				store.load(this, filename);
				// either cancelled or failed
				if (store.isCancelled() || store.hasFailed()) {
					// A cancelled load leaves the status at LOADING; onHandleIntent then turns it
					// into CANCELLED_LOADING.
					if (!store.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Fresh enough?
					final long elapsed = startTime - store.timestamp;
					if (maxAge <= 0 || 
							(elapsed >= 0 && elapsed <= maxAge)) {
						// Yes
						
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
	
						// AudioService hears of the playlist here, before onHandleIntent stores it
						// in currentPlaylist and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						// No
						setStatus(PlaylistStatus.STALE);
					}
				}

			} catch (FileNotFoundException e) {
				// NOT_FOUND is kept apart from ERROR_LOADING so receivers of the not-loaded
				// broadcast can tell a missing file from a failed read.
				setStatus(PlaylistStatus.NOT_FOUND);

			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null or empty name, or no playlist, is reported as ERROR_SAVING without touching the
		// file system.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
		} else {
			setStatus(PlaylistStatus.SAVING);
			
			store = new Playlist.PlaylistLoader(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);

				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Keeps the field and the preferences in step; commit writes synchronously, so a static reader
	 * sees the new status as soon as this returns.
	 */
	private void setStatus(PlaylistStatus updatedStatus) {
		status = updatedStatus;
		saveStatus(STATUS_PREF, updatedStatus);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void saveStatus(String name, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(name, value.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status as the reason, so callers set the error status before calling
		// this.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Reads the persisted status instead of an instance field, so it works from any component
	 * without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// EXPANDING counts as saving here as well as loading in isLoading; an expand whose intent
		// asks for it ends in a save.
		return status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING;
	}
	
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		final SharedPreferences prefs 
			= context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		if (prefs != null) {
			// With no stored status, or a null prefs, the result is UNKNOWN; valueOf needs an
			// exact constant name, which setStatus stores via name().
			if (prefs.contains(STATUS_PREF)) {
				final String statusName = prefs.getString(STATUS_PREF, 
						PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}

		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running loader is marked cancelled when the service is torn down, but left
		// alone while the status is SAVING.
		if (status != PlaylistStatus.SAVING && store != null &&
				(store.isPending() || store.isRunning())) {
			store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day; createLoadIntent always sends 0, which
				// disables the check.
				final long maxAgeMillisecs 
					= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
							DateUtils.DAY_IN_MILLIS);

				// A null or empty filename fails at once with ERROR_LOADING and an error
				// broadcast, with no load attempt.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				} else {
					// Else attempt to load it
					final Playlist playlist 
						= loadPlaylist(filename, maxAgeMillisecs);
					// Report a cancellation instead if we were told to
					// cancel the load.
					if (!cancelled && 
							(store == null || !store.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {
						// Verify that we got what we asked for
						if (playlist == null) {
							// Apparently not
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded: STALE, NOT_FOUND,
							// or ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
	
						} else {
							// Send it out so anyone who is interested
							// can display it
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before the broadcast goes out, so a receiver that calls
								// getCurrentPlaylist for this id gets this playlist.
								currentPlaylist = playlist;

								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
										playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expanded = null;

				// Read once into a local so a concurrent setCurrentPlaylist cannot swap it partway
				// through the expand.
				final Playlist curr = currentPlaylist;
				
				if (curr == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String id = curr.id;

					// Each resource id defaults to 0 when its extra is absent; the four arrays
					// reach addTracks in files, titles, descriptions, types order.
					final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final int descId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);

					final String originalFilename 
						= intent.getStringExtra(EXTRA_FILENAME);
					// Only a non-empty filename with the flag set leads to a save; a null filename
					// passes this test and savePlaylist then reports ERROR_SAVING.
					final boolean save 
						= !"".equals(originalFilename) &&
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// A CANCEL seen before building returns straight away, with the current
					// playlist id in the error broadcast.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, curr.id);
						return;
					} else if (curr == null) {
						// no-op
						
					} else {
						final Resources resources = getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(curr.id, curr.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesId);
								final String[] titles = resources.getStringArray(titlesId);
								final String[] descs = resources.getStringArray(descId);
								final String[] types = resources.getStringArray(typesId);

								// Shuffle and repeat are carried over so playback state survives
								// the expansion.
								expander.shuffleMode = curr.shuffleMode;
								expander.repeatMode = curr.repeatMode;
								// The current playlist's folder becomes the expander's key, and
								// its owner class name is copied as well.
								expander.key = curr.folder;
								expander.ownerClassName = curr.ownerClassName;

								expanded = expander.addTracks(files, titles, descs, types)
										.build();
							}
						}
					}

					// Cancellation is checked before the null result, so a cancel during addTracks
					// or build reports CANCELLED_EXPANDING, not ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);

					} else if (expanded == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);

					} else {
						setStatus(PlaylistStatus.EXPANDED);

						AudioService.onPlaylistExpanded(curr);

						// Signal that the update is done
						if (expanded != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Replaced before the broadcast for the same reason as on load; the
							// save below writes this expanded playlist.
							currentPlaylist = expanded;

							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, 
									expanded.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}

						// The save runs in the same intent after the expanded broadcast, so its
						// SAVING, SAVED or error status follows EXPANDED.
						if (save) {
							savePlaylist(expanded, originalFilename);
						}
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// Saves whatever currentPlaylist holds now; if it is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist curr = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);

				// Now save it to disk for later use
				savePlaylist(curr, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// No-op
			}
		}
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
	 * earlier intent is still being handled on the worker. The CANCEL intent is still passed to
	 * super and later reaches onHandleIntent, where it does nothing.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null &&
				ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (store != null) {
				store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
