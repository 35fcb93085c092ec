/*
 * Loads a playlist file, extends the current playlist with tracks from string-array resources, or
 * saves the current playlist, one intent at a time on the worker thread. Intent actions are
 * getActionPrefix() plus a short name. onStartCommand catches CANCEL on the main thread and flags
 * the running loader or expander, and onHandleIntent checks those flags once each job returns.
 * Load and expand produce the static currentPlaylist that expand and save consume, so a load or
 * setCurrentPlaylist must come first. Results go out as local broadcasts carrying the filename,
 * playlist id and status name.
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
 * IntentService that runs load, expand and save requests one at a time on its worker thread. Each
 * status change is also written to shared preferences, so the static isLoading, isExpanding and
 * isSaving can read it without binding to the service.
 */
public class Shoutcastradio_1578022997_35cbe32389_PlaylistManager extends IntentService {
	/**
	 * Set from onStartCommand on the main thread and read by onHandleIntent on the worker thread,
	 * so volatile is needed for the worker to see it.
	 */
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN in each new instance. The broadcasts read this field, while the static
	 * queries read the copy that setStatus commits to preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Also read from onStartCommand and onDestroy, which cancel it while a job may still be
	 * running.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	/**
	 * Assigned only by the expand branch and kept afterwards. The load branch's cancellation test
	 * also asks it, and onStartCommand can cancel it while a build runs.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Static and shared by the whole process. ACTION_EXPAND and ACTION_SAVE both act on whatever
	 * playlist is stored here.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set in onCreate, which runs before any intent reaches onHandleIntent, so every broadcast
	 * helper can use it. LocalBroadcastManager delivers only to receivers inside this app's
	 * process.
	 */
	private LocalBroadcastManager broadcastManager;

	public Shoutcastradio_1578022997_35cbe32389_PlaylistManager() {
		super("Shoutcastradio_1578022997_35cbe32389_PlaylistManager");
	}

	/**
	 * Preferences file that holds one key, "STATUS", whose value is a PlaylistStatus name.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager";

	/**
	 * These are only suffixes. Every comparison and intent prepends getActionPrefix(), so a sender
	 * must use the full string.
	 */
	private static final String ACTION_LOAD = "action.LOAD";
	private static final String ACTION_EXPAND = "action.EXPAND";
	private static final String ACTION_SAVE = "action.SAVE";
	private static final String ACTION_CANCEL = "action.CANCEL";

	/**
	 * Broadcast actions are also sent with getActionPrefix() in front, so receivers must register
	 * for the full string.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
	
	private static final String BROADCAST_ERROR = "broadcast.ERROR";
	/**
	 * Extra keys, unlike actions and broadcasts, are already complete and get no prefix added.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	static Intent createLoadIntent(Context context, String playlistFilename) {
		// Names this service explicitly, so the intent is delivered here whatever the action
		// string.
		Intent intent = new Intent(getActionPrefix() + ACTION_LOAD, null, context, Shoutcastradio_1578022997_35cbe32389_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, playlistFilename);
		// A max age of 0 makes loadPlaylist accept a file of any age. The 24-hour default in
		// onHandleIntent applies only when this extra is missing.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here, and isSaving also counts it as saving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet. valueOf throws if the stored string is
	 * not a PlaylistStatus name.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN; 
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(sharedPrefs != null && sharedPrefs.contains("STATUS")) {
			String statusString = sharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	/**
	 * Null before the first successful load or expand, or after setCurrentPlaylist(null).
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets a caller set the playlist that a later EXPAND or SAVE intent works on, without loading
	 * a file first.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Shoutcastradio_1578022997_35cbe32389_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Returns null when the file is missing, stale, unreadable, or when the loader was cancelled
	 * or failed; the status records which. For example, with maxAge 86,400,000 a file one hour old
	 * (age 3,600,000) loads as FRESH. A timestamp in the future gives a negative age and is
	 * treated as STALE.
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAge) {
		// Stored in the field before load() starts, so a CANCEL handled in onStartCommand during
		// the load reaches this loader.
		playlistFile = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		try {
			if(playlistFile != null) {
				// Taken before load(), so the time spent opening the file does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				playlistFile.load(this, playlistFilename);
				// A loader that was cancelled without failing sets no status here. The status
				// stays LOADING until onHandleIntent's cancellation check replaces it with
				// CANCELLED_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {

					long age = now - playlistFile.timestamp;
					if(maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the playlist here, before onHandleIntent runs its
						// cancellation check and before the LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (playlistFile.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
		} 
		catch (FileNotFoundException ex) {
				// This catch must stay ahead of the IOException one. FileNotFoundException is its
				// subclass, so a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException ex) {
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	/**
	 * Receivers need the same prefix to match the broadcast actions sent here.
	 */
	public static String getActionPrefix() {
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578022997_35cbe32389.PlaylistManager.";
	}

	/**
	 * Sets the field before anything reads it, because broadcastError and the not-loaded broadcast
	 * copy status.name() into their extras. The preference copy is the one the static queries see.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void savePlaylist(Playlist playlist, String playlistFilename) {
		// A null playlist or a null or empty filename is reported as ERROR_SAVING, without trying
		// to write.
		if(playlist == null || playlistFilename == null || "".equals(playlistFilename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(playlistFilename, null);
		}
		else {
			// SAVING is stored before the writer exists. onDestroy skips the loader while the
			// status is SAVING, so this write is left to run on.
			setStatus(PlaylistStatus.SAVING);
			// Replaces the playlistFile field, so a later CANCEL or onDestroy acts on this writer
			// rather than on the last loader.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if(playlistFile == null) return;
			try {
				playlistFile.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				// SAVED is committed before the broadcast, so a receiver that calls isSaving gets
				// false.
				broadcastPlaylistSaved(playlistFilename);
			} 
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(playlistFilename, null);
			}
		}
	}

	/**
	 * The status extra is always present. The filename and playlist id are added only when
	 * non-null, so receivers must allow for either to be missing.
	 */
	private void broadcastError(String playlistFilename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if(playlistFilename != null) {
			intent.putExtra(EXTRA_FILENAME, playlistFilename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast((intent));
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast((intent));
	}

	/**
	 * commit() writes synchronously on the calling thread, so the stored status is in place before
	 * the broadcast that follows it.
	 */
	private void saveStatus(String keyPrefix, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if(editor != null) {
				editor.putString(keyPrefix, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A loader that is saving is left to finish. A pending or running load, and any running
		// expansion, are marked cancelled.
		if(status != PlaylistStatus.SAVING) {
			// Sets the loader's state field directly rather than calling a method on it.
			if(playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
				// Committed before the filename is checked, so isLoading reports true even for a
				// request that fails at once.
				setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				Playlist playlist = null;
				if(playlistFilename != null && !"".equals(playlistFilename)) {
					// Returns null on any failure, and loadPlaylist has already set the status
					// that explains it.
					playlist = loadPlaylist(playlistFilename, maxAge);
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(playlistFilename, null);
					// Returns before the cancellation check, so an empty filename is reported as
					// ERROR_LOADING even when a cancel is pending.
					return;
				}
				// Checked after loading, because a cancel can arrive through onStartCommand during
				// the load. In that case a playlist that did load is still reported as
				// CANCELLED_LOADING.
				if(cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(playlistFilename, null);
					return;
				}
				else if(playlist != null) {
					if(playlist != null) {
						Intent newIntent = new Intent();
						newIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_LOADED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast, so receivers calling getCurrentPlaylist get
						// the new playlist.
						currentPlaylist = playlist;
						newIntent.putExtra(EXTRA_FILENAME, playlistFilename);
						// Receivers get only the id and can fetch the playlist object itself
						// through getCurrentPlaylist.
						newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast((newIntent));
					}
				}
				else {
					Intent newIntent = new Intent();
					newIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_NOT_LOADED);
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status tells receivers why nothing loaded: NOT_FOUND, STALE or
					// ERROR_LOADING.
					newIntent.putExtra(EXTRA_STATUS, status.name());
					newIntent.putExtra(EXTRA_FILENAME, playlistFilename);
					broadcastManager.sendBroadcast(newIntent);
				}
			}
			else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
				// While EXPANDING is stored, isLoading, isExpanding and isSaving all return true
				// until the branch sets a final status.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion starts from the playlist most recently loaded or expanded. If there is
				// none, it fails at once.
				Playlist playlistOriginal = currentPlaylist;
				if(playlistOriginal == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Kept so that errors raised after expansion still name the source playlist.
				String originalPlaylistId = playlistOriginal.id;
				
				// All four array ids must be supplied. With the default of 0, getStringArray
				// throws Resources.NotFoundException.
				int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns saving off. A null filename does not; savePlaylist then
				// rejects it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
				// Checked before any resource is read, so a CANCEL that arrived while this intent
				// waited in the queue stops it without building anything.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistOriginal.id);
					return;
				}
				else if(playlistOriginal != null) {
					Resources res = getResources();
					if(res != null) {
						// The expander starts from the source playlist's id and title. The lines
						// below copy genre, format, source, image URL, folder and owner class
						// name.
						expander = new Playlist.PlaylistExpander(playlistOriginal.id, playlistOriginal.title);
						if(expander != null) {
							// Each getStringArray call throws Resources.NotFoundException for an
							// unknown id, which ends the intent with the stored status still
							// EXPANDING.
							String files[] = res.getStringArray(filesResourceId);
							String titles[] = res.getStringArray(titlesResourceId);
							String descriptions[] = res.getStringArray(descriptionsResourceId);
							String trackTypes[] = res.getStringArray(trackTypesResourceId);
	
							expander.genre = playlistOriginal.genre;
							expander.format = playlistOriginal.format;
							expander.source = playlistOriginal.source;
							expander.imageUrl = playlistOriginal.imageUrl;
							expander.key = playlistOriginal.folder;
							expander.ownerClassName = playlistOriginal.ownerClassName;
							// The four arrays are passed in the order files, titles, descriptions,
							// track types. build() gives the playlist that replaces
							// currentPlaylist on success.
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation is checked first, so a cancel during expansion wins even when a
				// playlist was built.
				if(expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
				else if(playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is passed the playlist as it was before expansion.
					AudioService.onPlaylistExpanded(playlistOriginal);
					if(playlist != null) {
						Intent newIntent = new Intent();
						newIntent.setAction(getActionPrefix() + BROADCAST_PLAYLIST_EXPANDED);
						newIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Replaced before the broadcast, so a receiver calling getCurrentPlaylist
						// gets the expanded playlist.
						currentPlaylist = playlist;
						newIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast((newIntent));
					}
					// The save runs after the EXPANDED broadcast, so its outcome arrives as a
					// separate SAVED or ERROR broadcast.
					if(saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
				else {
					// Reached when getResources returned null, when build returned null, or when
					// no expander was created.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, originalPlaylistId);
				}
			}
			else if((getActionPrefix() + ACTION_SAVE).equals(action)) {
				// savePlaylist sets SAVING again itself, or ERROR_SAVING if the playlist or
				// filename is missing.
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds when this intent runs. If it is null, the
				// save ends in ERROR_SAVING and an ERROR broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if((getActionPrefix() + ACTION_CANCEL).equals(action)) {}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancellation is flagged here at once; queued work in onHandleIntent checks the flag.
		if(intent != null) {
			final String action = intent.getAction();
			if((getActionPrefix() + ACTION_CANCEL).equals(action)) {
				// Nothing resets this flag, so it stays set for the rest of this service instance,
				// and stopSelf ends the instance.
				cancelled = true;
				if(playlistFile != null) {
					// This also reaches a loader that is writing a file. Unlike onDestroy, this
					// path does not spare a save.
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				// stopSelf stops the service, and onDestroy then cancels any loader or expander
				// still pending or running.
				stopSelf();
			}
		}
		// The parent still hands this intent to onHandleIntent, as for any other action, and the
		// CANCEL branch there does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
