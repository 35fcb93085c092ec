/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast; loaded and expanded playlists also go to
 * AudioService. Each status change is written both to a volatile field and to private shared
 * preferences, so the static isLoading, isSaving and isExpanding helpers can read it without a
 * service instance. The latest playlist is kept in a static field that loads and expands set and
 * that later expand and save requests read, so one of those or setLastPlaylist must come first.
 * Cancel requests are handled in onStartCommand, which flags the running loader or expander.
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

/**
 * <p>An {@link IntentService} that handles saving, loading, and expansion of playlists.
 * It reports loaded and expanded playlists to {@link AudioService}.
 * </p>
 * 
 * <p>Besides the instance field, the current status is written to the service's private
 * shared preferences, from where the static helpers read it.
 * </p>
 * 
 * @see IntentService
 */
public class Shoutcastradio_1578022937_97b4d13efb_PlaylistManager extends IntentService {
	/**
	 * broadcastError reads this field, so the status must be set before any error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Shared by every instance of the service and kept after the service stops; each successful
	 * load or expand replaces it.
	 */
	static private Playlist lastPlaylist = null;
	/**
	 * Volatile because onStartCommand and onDestroy read and cancel these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Only a cancel request sets this, and nothing in this class resets it.
	 */
	private volatile boolean cancelled;
	/**
	 * Set in onCreate; every broadcast method uses it, so none can run before onCreate.
	 */
	private LocalBroadcastManager broadcaster;
	
	/**
	 * Name of the preferences file that holds the status; setStatus and readStatus must both use
	 * it.
	 */
	private static final String PREFS_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager";

	private final static String STATUS_PREF = "STATUS";
	private final static String FILENAME_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	private final static String PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	private final static String STATUS_KEY = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	private final static String MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String SAVE_AFTER_EXPAND_KEY = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// resource ids for arrays to be added to the playlist
	private final static String FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private final static String TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private final static String DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String ACTION_PREFIX = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022937_97b4d13efb.PlaylistManager";
	/**
	 * Gives the shared prefix, with a trailing dot, of this service's action and broadcast names.
	 */
	public static String getActionPrefix() { return ACTION_PREFIX + "."; }
	private static final String PLAYLIST_LOADED_BROADCAST_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_BROADCAST_ACTION = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_ERROR_BROADCAST_ACTION = ACTION_PREFIX + ".broadcast.ERROR";
	private static final String PLAYLIST_LOAD_ACTION = ACTION_PREFIX + ".action.LOAD";
	private static final String PLAYLIST_EXPAND_ACTION = ACTION_PREFIX + ".action.EXPAND";
	private static final String PLAYLIST_CANCEL_ACTION = ACTION_PREFIX + ".action.CANCEL";
	private static final String PLAYLIST_SAVE_ACTION = ACTION_PREFIX + ".action.SAVE";


	public Shoutcastradio_1578022937_97b4d13efb_PlaylistManager() {
		super("Shoutcastradio_1578022937_97b4d13efb_PlaylistManager");
	}

	/**
	 * Creates an {@link Intent} for loading a playlist.
	 * 
	 * @param context context
	 * @param filename name of the playlist file
	 * @return Intent for the PlaylistManager service
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// A max age of zero makes loadPlaylist accept the stored playlist at any age. The one-day
		// default in onHandleIntent applies only when this extra is missing.
		Intent result = new Intent(PLAYLIST_LOAD_ACTION, null, context, Shoutcastradio_1578022937_97b4d13efb_PlaylistManager.class);
		result.putExtra(FILENAME_ID, filename);
		result.putExtra(MAX_AGE_MILLISECS, (long)0);
		return(result);
	}

	/**
	 * Returns the playlist only if it loaded and is within expiration. Otherwise it returns null
	 * with status STALE, NOT_FOUND or ERROR_LOADING, or leaves the status unchanged when the
	 * loader was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long expiration) {
		Playlist result = null;
		
		// The new loader is stored in the field so that a cancel request arriving meanwhile
		// reaches this load.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// request.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// For example, with an expiration of 86400000 and a file stamped one hour
					// earlier, the age is 3600000 and the playlist is accepted. A timestamp later
					// than now gives a negative age, which counts as STALE.
					if (expiration <= 0 || (age >= 0 && age <= expiration)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before onHandleIntent sends its
                        // loaded broadcast.
                        AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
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
		
		return(result);
	}
	
	/**
	 * Sets the playlist that later expand and save requests will work from.
	 */
	static void setLastPlaylist(Playlist value) {
		lastPlaylist = value;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename ends in ERROR_SAVING.
		if (playlist == null || filename == null || "".equals(filename)) {
			// nothing to save; reported as an error below
		} else {
			setStatus(PlaylistStatus.SAVING);
	    	// Saving reuses the loader field; while the status is SAVING, onDestroy does not
	    	// cancel it.
	    	loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error path below, so only a completed save reaches
					// SAVED.
					return;
				} catch (IOException x) {
					x.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change goes through here, so the field and the stored value stay in step.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		saveStatus(STATUS_PREF, value);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(FILENAME_ID, filename);
		broadcaster.sendBroadcast(i);
	}
	
	private void saveStatus(String prefName, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_PREFIX, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(prefName, value.name());
				// commit writes synchronously, so a static reader sees the new status once this
				// returns.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String id) {
		Intent i = new Intent();
		i.setAction(PLAYLIST_ERROR_BROADCAST_ACTION);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The current status name is the only detail of what failed, so callers set the status
		// before calling this.
		i.putExtra(STATUS_KEY, status.name());
		if (filename != null) {
			i.putExtra(FILENAME_ID, filename);
		}
		if (id != null) {
			i.putExtra(PLAYLIST_ID, id);
		}
		broadcaster.sendBroadcast(i);
	}

	static boolean isExpanding(ContextWrapper context) {
		return(readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getLastPlaylist() {
		return(lastPlaylist); 
	}

	/**
	 * True while a load or an expand is underway, judged only from the stored status.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * With no preferences or no stored value the result is UNKNOWN. saveStatus stores enum names,
	 * which valueOf parses back.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PREFIX, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return(result);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish; a pending or running expander is cancelled in
		// any case.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Requests run one at a time, in arrival order. An unrecognised action, including the
		// queued cancel intent, does nothing.
		if (intent != null) {
			final String action = intent.getAction();
			if (PLAYLIST_LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(FILENAME_ID);
				// defaults to one day
				final long expiration = intent.getLongExtra(MAX_AGE_MILLISECS, 86400000L);
				// An empty or missing filename fails at once with ERROR_LOADING, without creating
				// a loader.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, expiration);
					// see if it was cancelled
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						// The cancel check comes before the null check because a cancelled load
						// also returns null and would otherwise be reported as not loaded.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent i = new Intent();
						i.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is STALE, NOT_FOUND or ERROR_LOADING.
						i.putExtra(STATUS_KEY, status.name());
						i.putExtra(FILENAME_ID, filename);
						broadcaster.sendBroadcast(i);
					} else {
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The loaded playlist becomes the base for later expand and save
							// requests.
							lastPlaylist = playlist;
							i.putExtra(FILENAME_ID, filename);
							i.putExtra(PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(i);
						}
					}
				}
			} else if (PLAYLIST_EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// The id is captured before expanding so that the error broadcasts below can name
				// the playlist.
				final String id = lastPlaylist != null ? lastPlaylist.id : null;
				final Playlist playlist = lastPlaylist;
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// All four ids are required: with the default 0, getStringArray throws
					// Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
					final int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(FILENAME_ID);
					// Saving needs the flag. An empty filename turns it off, while a missing
					// filename leaves it on, and savePlaylist then reports ERROR_SAVING.
					final boolean save = !("".equals(filename)) && intent.getBooleanExtra(SAVE_AFTER_EXPAND_KEY, false);
					Playlist newPlaylist = null;
					// A cancel that arrived before this point stops the expand before any resource
					// arrays are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist != null ? playlist.id : null);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
					    	// The expander takes the old playlist's id and title, and the copied
					    	// fields below carry over the rest, so the result is built under the
					    	// old id.
					    	expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					    	if (expander != null) {
					    		final String[] files = res.getStringArray(filesResId);
					    		final String[] titles = res.getStringArray(titlesResId);
					    		final String[] descriptions = res.getStringArray(descriptionsResId);
					    		final String[] types = res.getStringArray(typesResId);
					    		// copy over properties from the existing playlist
					    		expander.author = playlist.author;
					    		expander.imageUrl = playlist.imageUrl;
					    		expander.description = playlist.description;
					    		expander.genre = playlist.genre;
					    		expander.key = playlist.folder;
					    		expander.ownerClassName = playlist.ownerClassName;
					    		newPlaylist = expander.addTracks(files, titles, descriptions, types).build();
					    	}
						}
					}
					// A cancel during addTracks or build is caught here, before any success status
					// is written.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (newPlaylist != null) {
							Intent i = new Intent();
							i.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast, so receivers
							// calling getLastPlaylist see the expanded one.
							lastPlaylist = newPlaylist;
							i.putExtra(PLAYLIST_ID, newPlaylist.id);
							broadcaster.sendBroadcast(i);
							// The save runs on this same worker thread after the broadcast, moving
							// the status from EXPANDED to SAVING and then to SAVED or
							// ERROR_SAVING.
							if (save) {
								savePlaylist(newPlaylist, filename);
							}
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			} else if (PLAYLIST_SAVE_ACTION.equals(action)) {
				// savePlaylist sets SAVING again itself; with no last playlist or no filename it
				// ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(lastPlaylist, intent.getStringExtra(FILENAME_ID));
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The cancel is handled here on the calling thread because onHandleIntent would reach this
		// intent only after the current request finished.
		if (intent != null && PLAYLIST_CANCEL_ACTION.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		
		// The cancel intent still reaches super and is queued, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
