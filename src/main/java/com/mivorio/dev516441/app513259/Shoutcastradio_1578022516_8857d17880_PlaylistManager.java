/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action,
 * either to loadPlaylist or to the inline expand step. Expand and save both work on the static
 * currentPlaylist, so a playlist must be loaded or set before either can succeed. Every status
 * change goes through setStatus, which also writes it to shared preferences so the static
 * isLoading, isSaving and isExpanding checks can read it without a service instance. Cancel
 * intents are caught in onStartCommand on the main thread; they flag the loader, the expander and
 * the volatile cancelled field that the worker checks.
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

public class Shoutcastradio_1578022516_8857d17880_PlaylistManager extends IntentService {

	/**
	 * Shared stem for the public broadcast actions and the private request actions, which keeps
	 * each action unique to this service; the extra keys below use a separate fixed prefix.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880" 
				+ ".PlaylistManager.";
	}

	public static final String PLAYLIST_SAVED_ACTION 	= getActionPrefix() 
			+ "broadcast.PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED_ACTION = getActionPrefix() 
			+ "broadcast.PLAYLIST_EXPANDED";
	public static final String PLAYLIST_LOADED_ACTION 	= getActionPrefix() 
			+ "broadcast.PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_ACTION = getActionPrefix() 
			+ "broadcast.PLAYLIST_NOT_LOADED";
	public static final String ERROR_ACTION 			= getActionPrefix() 
			+ "broadcast.ERROR";
	
	/**
	 * Request actions that onHandleIntent and onStartCommand compare against; CANCEL_ACTION
	 * matches no branch in onHandleIntent.
	 */
	private static final String LOAD_ACTION 	= getActionPrefix() + "action.LOAD";
	private static final String EXPAND_ACTION 	= getActionPrefix() + "action.EXPAND";
	private static final String SAVE_ACTION 	= getActionPrefix() + "action.SAVE";
	private static final String CANCEL_ACTION 	= getActionPrefix() + "action.CANCEL";
	
	public static final String STATUS_EXTRA 	= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	public static final String PLAYLIST_ID_EXTRA = 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	public static final String FILES_RES_ID_EXTRA			= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	public static final String TITLES_RES_ID_EXTRA			= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID_EXTRA	= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID_EXTRA	= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING_EXTRA	= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String FILENAME_EXTRA		= 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	/**
	 * Age limit for the file being loaded. A value of 0 or below turns the age check off, and when
	 * the extra is absent onHandleIntent uses 24 hours.
	 */
	private static final String MAX_AGE_MILLISECS_EXTRA = 
			"com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String PREFS_NAME	= 
			"com.mivorio.dev516441.app513259.Shoutcastradio_1578022516_8857d17880.PlaylistManager";
	private static final String STATUS_PREF	= "STATUS";

	/**
	 * Last status set by this instance; it mirrors the STATUS preference and supplies STATUS_EXTRA
	 * in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Shoutcastradio_1578022516_8857d17880_PlaylistManager() {
		super("Shoutcastradio_1578022516_8857d17880_PlaylistManager");
	}
	
	/**
	 * Obtained in onCreate, so broadcasts reach only receivers registered with
	 * LocalBroadcastManager in this process.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy cancel these on the main thread while
	 * onHandleIntent runs them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	
	/**
	 * Builds an explicit LOAD request. With the max age set to 0, loadPlaylist skips the staleness
	 * test, so a readable file loads however old its timestamp is.
	 */
	static Intent createLoadIntent(Context context, final String filename) {
		final Intent intent = new Intent(LOAD_ACTION, null, context, 
				Shoutcastradio_1578022516_8857d17880_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		// Force a reload from the filename on disk.
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0l);
		
		return intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, is stale, is missing or hits an IOException.
	 * On cancel the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Kept in the field rather than a local so that a cancel from onStartCommand or onDestroy
		// can mark this loader CANCELLED while load runs.
		loader = new Playlist.PlaylistLoader();
		Playlist newPlaylist = null;
		long now;
		
		if (loader == null) return newPlaylist;
		try {
			// now is read before load, so the time spent reading the file does not count towards
			// the age.
			now = System.currentTimeMillis();
			loader.load(this, filename);
			if (loader.isCancelled() || loader.hasFailed()) {
				// A cancelled load sets no status here; onHandleIntent then sees the cancelled
				// loader and records CANCELLED_LOADING.
				if (!loader.isCancelled()) setStatus(PlaylistStatus.ERROR_LOADING);
			} else {
				// Example: with the default limit of 86400000 ms, a file stamped 25 hours ago
				// gives an age of 90000000, which is above the limit, so the result is STALE. A
				// timestamp in the future gives a negative age, which is also STALE. A limit of 0
				// or less skips both tests.
				long age = now - loader.timestamp;
				
				if (maxAgeMillis > 0 && (age < 0 
					|| age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
				} else {
					// This is the only branch that yields a playlist; FRESH is set and
					// AudioService is notified before onHandleIntent checks for cancellation.
					newPlaylist = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(newPlaylist);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before its parent IOException so that a missing file
			// is reported as NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return newPlaylist;
	}

	/**
	 * Shared by the SAVE action and the save-after-expand path. A null playlist, or a null or
	 * empty filename, reports ERROR_SAVING without touching disk.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave == null || filename == null 
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Wrapping the playlist in a new loader replaces the field, so a cancel arriving now
		// targets the save loader; onDestroy, however, leaves it alone while the status is SAVING.
		loader = new Playlist.PlaylistLoader(playlistToSave);
		if (loader == null) return;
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

	/**
	 * Sole writer of status: it updates the in-memory value and persists it with a synchronous
	 * commit, so a reader of the preference sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;		
		saveStatus(STATUS_PREF, newStatus);
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(FILENAME_EXTRA, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus value) {
		// getStatus reads this same PREFS_NAME file from any ContextWrapper in the app.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs == null) return;
		
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		
		editor.putString(key, value.name());
		editor.commit();		
	}
	
	/**
	 * filename and playlistId are optional, but STATUS_EXTRA comes from the current status, so
	 * setStatus must run before this call, as it does at each call site here.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(ERROR_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) 
			intent.putExtra(FILENAME_EXTRA, filename);
		if (playlistId != null)
			intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		broadcaster.sendBroadcast(intent);		
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reads the persisted status, so it reflects the last recorded state even when no service
	 * instance is running; if the key is absent it returns UNKNOWN. saveStatus stores enum names,
	 * which valueOf maps back to constants.
	 */
	private static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 
				MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, 
					PlaylistStatus.UNKNOWN.name()));
		}
		
		return playlistStatus;
	}
	
	/**
	 * Static, so it outlives single intents and service instances within the process. LOAD and
	 * EXPAND replace it on success, and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Shoutcastradio_1578022516_8857d17880_PlaylistManager.currentPlaylist = 
				currentPlaylist;
	}

	/**
	 * EXPANDING counts as both loading and saving, so isLoading and isSaving both return true
	 * while an expand runs.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcaster = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Marks an active loader CANCELLED unless a save is under way, and cancels an active
		// expander; the worker checks these flags after each step.
		if (status != PlaylistStatus.SAVING && loader != null 
				&& (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		final String action = intent.getAction();
		String filename;
		
		if (LOAD_ACTION.equals(action)) {
			// LOADING is persisted before the filename is checked, so isLoading reports true for
			// the whole request.
			setStatus(PlaylistStatus.LOADING);
			
			filename = intent.getStringExtra(FILENAME_EXTRA);
			// 86400000 ms is 24 hours, the limit used when the intent carries no max age.
			long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, 
					86400000L);
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			
			// Cancellation outranks the load result: even a loaded playlist is discarded without
			// replacing currentPlaylist, and receivers get an ERROR broadcast with
			// CANCELLED_LOADING.
			if (cancelled || (loader != null && loader.isCancelled()) 
					|| (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			if (playlist != null) {
				// Broadcast to the UI that the playlist is loaded.
				if (playlist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_LOADED_ACTION);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before the broadcast is sent, so a receiver calling
					// getCurrentPlaylist finds this playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(FILENAME_EXTRA, filename);
					broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
			} else {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Carries whatever status loadPlaylist set, such as NOT_FOUND, STALE or
				// ERROR_LOADING, so receivers can tell why nothing loaded.
				broadcastIntent.putExtra(STATUS_EXTRA, status.name());
				broadcastIntent.putExtra(FILENAME_EXTRA, filename);
				broadcaster.sendBroadcast(broadcastIntent);
			}
		} else if (EXPAND_ACTION.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expand and optionally save the playlist.
			final Playlist toBeExpanded = currentPlaylist;
			String playlistId = null;		
			
			if (toBeExpanded != null) {
				playlistId = toBeExpanded.id;
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			// Each id defaults to 0 when absent, so callers must supply all four string-array
			// resource ids for getStringArray to resolve them.
			int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
			int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
			int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
			int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
			filename = intent.getStringExtra(FILENAME_EXTRA);
			boolean saveAfterExpanding = false;
			
			// Example: a null filename passes this test, so saving can still be requested, and
			// savePlaylist then rejects it with ERROR_SAVING. Only an empty string turns saving
			// off here.
			if (!"".equals(filename)) {
				saveAfterExpanding = intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, 
						false);
			}
			
			Playlist newPlaylist = null;
			
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			} else if (toBeExpanded != null) {
				Resources res = getResources();
				
				if (res != null) {
					// The expander copies the loaded playlist's id, title and metadata, with
					// folder copied into key, and builds a new playlist from the four resource
					// arrays.
					expander = new Playlist.PlaylistExpander(toBeExpanded.id, 
							toBeExpanded.title);
					
					if (expander != null) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						
						expander.description = toBeExpanded.description;
						expander.imageUrl = toBeExpanded.imageUrl;
						expander.author = toBeExpanded.author;
						expander.genre = toBeExpanded.genre;
						expander.key = toBeExpanded.folder;
						expander.ownerClassName = toBeExpanded.ownerClassName;
						
						newPlaylist = expander.addTracks(files, titles, 
								descriptions, trackTypes).build();
					}
				}
			}
			
			// Checked after build, so a cancel from onStartCommand during expansion discards the
			// result.
			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			
			// Order on success: EXPANDED status, then the AudioService notice, then the
			// currentPlaylist swap with its broadcast, and finally the optional save, which moves
			// the status on to SAVING and then SAVED or ERROR_SAVING.
			if (newPlaylist != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(toBeExpanded);
				// Broadcast to the UI to tell it to reload the
				// playlist
				if (newPlaylist != null) {
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_EXPANDED_ACTION);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = newPlaylist;
					broadcastIntent.putExtra(PLAYLIST_ID_EXTRA, newPlaylist.id);
					broadcaster.sendBroadcast(broadcastIntent);
				}
				
				if (saveAfterExpanding) {
					savePlaylist(newPlaylist, filename);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		} else if (SAVE_ACTION.equals(action)) {
			// SAVING is set here, and savePlaylist sets it again, or replaces it with ERROR_SAVING
			// if the playlist or filename is missing.
			setStatus(PlaylistStatus.SAVING);

			final Playlist playlistToSave = currentPlaylist;
			filename = intent.getStringExtra(FILENAME_EXTRA);
			savePlaylist(playlistToSave, filename);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (CANCEL_ACTION.equals(intent.getAction())) {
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
		
		// The cancel intent also goes to super.onStartCommand; onHandleIntent has no branch for
		// CANCEL_ACTION, so nothing more happens there.
		return super.onStartCommand(intent, flags, startId);
	}
	
}
