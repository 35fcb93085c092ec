package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class has methods to perform operations on a playlist.
 */
public class Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager extends IntentService {

	/**
	 * Prefix for action names only; extras use a shorter prefix without the class suffix.
	 * Receivers must match these exact strings.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager.";
	}
	
	/** Name of the shared preferences the status is stored in. */
	private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578018092_3b82bedfc5.PlaylistManager";
	
	/**
	 * This is the key for the status inside the PREFS_NAME preferences. The status is persisted,
	 * so it outlives the service and keeps its last value until the next setStatus.
	 */
	private static final String ACTION_SAVE_PREF_STATUS = "STATUS";
	
	/** <strong>Constant:</strong> Tells the service to load a playlist. The filename is given in {@link #EXTRA_FILENAME}.*/
	public static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * <strong>Constant:</strong> Tells the service to expand the current playlist into an expanded playlist.
     * The following extras are required:<br /><br />
     * 
     * <code>PlaylistManager.extra.FILES_RES_ID</code>
     * <code>PlaylistManager.extra.TITLES_RES_ID</code>
     * <code>PlaylistManager.extra.DESCRIPTIONS_RES_ID</code>
     * <code>PlaylistManager.extra.TRACK_TYPES_RES_ID</code>
     */
	public static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	/** <strong>Constant:</strong> Tells the service to save the current playlist to {@link #EXTRA_FILENAME}. */
	public static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
	/** 
	 * <strong>Constant:</strong> Tells the service to finish any tasks that it is working on.<br/><br/>
	 */
	public static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	/**
     * <strong>Constant:</strong> Indicates to the system that a playlist was loaded.<br/><br/>
     * The following extras are sent:<br/>
     * <code>PlaylistManager.extra.FILENAME</code><br/>
     * <code>PlaylistManager.extra.PLAYLIST_ID</code><br/>
     */
	private static final String ACTION_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	/** <strong>Constant:</strong> Sent when the playlist could not be loaded.*/
	private static final String ACTION_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	/**
     * <strong>Constant:</strong> Indicates to the system that a playlist was expanded.<br/><br/>
     * The following extras are sent:<br/>
     * <code>PlaylistManager.extra.PLAYLIST_ID</code>
     */
	private static final String ACTION_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	/**
     * <strong>Constant:</strong> Indicates to the system that a playlist was saved.<br/><br/>
     * The following extras are sent:<br/>
     * <code>PlaylistManager.extra.FILENAME</code>
     */
	private static final String ACTION_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    /**
     * <strong>Constant:</strong> Indicates to the system that an error occurred with any operation.<br/><br/>
     * <code>PlaylistManager.extra.STATUS</code> is always sent; the following extras are sent if known:<br/>
     * <code>PlaylistManager.extra.FILENAME</code><br/>
     * <code>PlaylistManager.extra.PLAYLIST_ID</code><br/>
     */
	private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
	/** 
	 * <strong>Constant:</strong><br/>
	 * Contains the filename. If a file is being saved (but not expanded), the playlist
	 * will be obtained from the playlist currently in use.
	 * Therefore, use this when:<br/>
	 * <ul>
	 * <li>loading a playlist with {@link #ACTION_LOAD},</li>
	 * <li>saving a playlist with {@link #ACTION_SAVE}, or</li> 
	 * <li>providing the filename to save an expanded playlist to with
	 * {@link #ACTION_EXPAND}</li>
	 * </ul>
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	/** 
	 * <strong>Constant:</strong><br/>
	 * Contains the playlist ID. It is sent with the loaded, expanded and error broadcasts.
	 */
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	/** 
	 * <strong>Constant:</strong> Contains the status when sending broadcasts.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	
	/**
	 * <strong>Constant:</strong><br/>
     * Contains the maximum age a playlist can be before loading from persistent storage is not
     * performed. Use this with {@link #ACTION_LOAD}. This is in milliseconds. The default is one day.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the IntentService worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private volatile boolean cancelled;
	/** 
	 * The current playlist.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * These are kept as fields so the main thread can cancel the worker's current load, save or
	 * expansion from onStartCommand or onDestroy.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager() {
		super("Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager");
	}
	
	/**
	 * These checks read the persisted status rather than the instance field, so callers need no
	 * reference to a running service.
	 */
	static boolean isLoadingOrExpanding(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(android.content.ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(android.content.ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	private static PlaylistStatus readStatus(android.content.ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		android.content.SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, android.content.Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(ACTION_SAVE_PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(ACTION_SAVE_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			} 
		}
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	static Intent createLoadIntent(android.content.Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, 
				Shoutcastradio_1578018092_3b82bedfc5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a max age of 0/-1 means to accept any existing cached playlist, no matter what the age!
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long)0);
		return intent;
	}
	
	/**
	 * Loads a locally stored playlist.
	 * @param filename the filename.
	 * @param maxAgeMillis the maximum age of the stored playlist; 0 or less accepts any age.
	 * @return A playlist, if it is found and not too old; otherwise <code>null</code>.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				final long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				// Returns null; a cancel leaves the status for the caller, a failure sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				// Age is measured from the stored timestamp to the start of this load. With the
				// one-day default (86400000), a playlist stamped 90000000 ms earlier is STALE. A
				// timestamp after the start makes the age negative, which also counts as STALE.
				final long duration = startTime - loader.timestamp;
				// A max age of 0 or less skips the age check entirely.
				if (maxAgeMillis > 0 && (duration < 0 || duration > maxAgeMillis)) {
					// playlist is older than the maximum age
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				playlist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService hears of the playlist before onHandleIntent makes it current and
				// broadcasts it.
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}
		return playlist;
	}
		
	@Override  
	public void onCreate() {  
	  super.onCreate();
	  broadcastManager = LocalBroadcastManager.getInstance(this);
	}  

	@Override
	public void onDestroy() {
		// The loader field is also used for saving, so it is left alone while SAVING. The expander
		// is cancelled in every state.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) 
			expander.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// the default maximum age is one day
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					final Playlist p = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load returns and wins over a returned
					// playlist. That playlist is then neither made current nor broadcast as
					// loaded, although AudioService has already been told.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (p != null) {

						Playlist loadedPlaylist = p;
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// update current playlist now
							setCurrentPlaylist(loadedPlaylist);
							// but we still send an ID here in case code wants to
							// compare IDs
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
							// send broadcast
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {					
						// The status sent may be STALE, NOT_FOUND or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// we send the status and the filename, since this should be enough to
						// load the playlist in the broadcast activity...
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						// send broadcast
						broadcastManager.sendBroadcast(broadcastIntent);	
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// expand current playlist, using the title/desc/filename array resources given in the intent
				Playlist playlist = getCurrentPlaylist();
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.id;
					
					final int filesId = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesId = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descsId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveAs = intent
							.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, because only the empty string is excluded.
					// savePlaylist then rejects the null and reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(saveAs)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					Playlist expandedPlaylist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						expandedPlaylist = loadExpandedPlaylist(playlist, filesId, titlesId, descsId, trackTypesId);
					} else {
						expandedPlaylist = null;
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// The service is passed the playlist as it was before expansion. The
						// expanded one becomes current only afterwards.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// replace playlist after notifying service
							setCurrentPlaylist(expandedPlaylist);

							// send playlist ID
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
									expandedPlaylist.id);
							// send broadcast
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, saveAs);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// nop
			}
		}
	}

	private Playlist loadExpandedPlaylist(Playlist p, int fileArrayId,
			int titleArrayId, int descrArrayId, int trackTypesArrayId) {
		// Stays null when resources are unavailable or the source playlist is null. The caller
		// reports that as ERROR_EXPANDING.
		Playlist expandedPlaylist = null;
		Resources res = getResources();
		if (res != null && p != null) {
			// Stored in the field before expanding so a CANCEL on the main thread can reach it.
			expander = new Playlist.PlaylistExpander(p.id, p.title);
			if (expander != null) {
				String[] files = res.getStringArray(fileArrayId);
				String[] titles = res.getStringArray(titleArrayId);
				String[] descriptions = res.getStringArray(descrArrayId);
				String[] formats = res.getStringArray(trackTypesArrayId);
				
				// The expanded playlist inherits author, image, description and link from the
				// source playlist.
				expander.author = p.author;
				expander.imageUrl = p.imageUrl;
				expander.description = p.description;
				expander.link = p.link;
				expander.key = p.folder;
				expander.ownerClassName = p.ownerClassName;
				
				expandedPlaylist = expander.addTracks(files, titles, descriptions, formats).build();
			}
		}
		return expandedPlaylist;
	}

	private void savePlaylist(Playlist p, String saveAs) {
		// A null playlist or a null or empty name reports ERROR_SAVING with the given name.
		if (p == null || saveAs == null || "".equals(saveAs)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(saveAs, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Saving replaces the loader field, so a CANCEL during a save also marks this loader
			// cancelled.
			loader = new Playlist.PlaylistLoader(p);
			if (loader== null) 
				return;
			try {
				loader.save(this, saveAs);
				setStatus(PlaylistStatus.SAVED);
				// broadcast finished saving
				broadcastPlaylistSaved(saveAs);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				// broadcast error
				broadcastError(saveAs, null);
			}		
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// we send just the filename, since this should be enough to
		// load the playlist in the broadcast activity...
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		// send broadcast
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * The status extra is read from the current field, so callers must call setStatus before this,
	 * as every caller here does.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		// send broadcast
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// This flag is never reset. Every later LOAD or EXPAND on this instance reports
				// itself as cancelled.
				cancelled = true;
				// if there's a loader, cancel it
				if (loader != null) 
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				// if there's an expander, cancel it
				if (expander != null) 
					expander.cancel();
				// stop the service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(ACTION_SAVE_PREF_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		final android.content.SharedPreferences prefs = 
			getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final android.content.SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus in any context sees the new value
				// once setStatus returns.
				editor.commit();
			}
		}
	}

}
