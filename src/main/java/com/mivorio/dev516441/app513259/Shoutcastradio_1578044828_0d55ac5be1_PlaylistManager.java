/*
 * Runs playlist jobs on the IntentService worker thread: loading a saved playlist file under an
 * age limit, building an extended playlist from four string-array resources, and writing the
 * current playlist to a file. Every action, broadcast and extra name is built from the prefix
 * constants, so onHandleIntent compares actions with equals directly. onStartCommand catches a
 * CANCEL and flags the running loader or expander. Each job checks those flags after it returns
 * and reports CANCELLED_LOADING or CANCELLED_EXPANDING. Load and expand both replace the static
 * currentPlaylist, which expand and save read, and every outcome is sent as a local broadcast.
 */
package com.mivorio.dev516441.app513259;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles load, expand and save intents one at a time on the worker thread. Each step's status is
 * also committed to shared preferences, so the static helpers can read it from any context without
 * a service instance.
 */
public class Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager extends IntentService {
	/**
	 * Actions and broadcasts are built from PREFIX_ACTION, which carries this class name, while
	 * extras use the shorter PREFIX_EXTRA. Senders and receivers must use these exact strings.
	 */
	private static final String PACKAGE_NAME = "com.mivorio.dev516441.app513259";
	private static final String PREFS_NAME = PACKAGE_NAME + ".Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager";
	private static final String PREFIX_ACTION = PACKAGE_NAME +".Shoutcastradio_1578044828_0d55ac5be1.PlaylistManager.";
	private static final String PREFIX_EXTRA = PACKAGE_NAME +".PlaylistManager.";

	/**
	 * These are already full strings, so onHandleIntent and onStartCommand compare them with
	 * equals and add no prefix.
	 */
	private static final String ACTION_LOAD = PREFIX_ACTION + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX_ACTION + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX_ACTION + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX_ACTION + "action.CANCEL";

	private static final String BROADCAST_PREFIX = PREFIX_ACTION + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String EXTRA_STATUS = PREFIX_EXTRA + "extra.STATUS";
	private static final String EXTRA_FILENAME = PREFIX_EXTRA + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = PREFIX_EXTRA + "extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = PREFIX_EXTRA + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_TITLES_RES_ID = PREFIX_EXTRA + "extra.TITLES_RES_ID";
	private static final String EXTRA_FILES_RES_ID = PREFIX_EXTRA + "extra.FILES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = PREFIX_EXTRA + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = PREFIX_EXTRA + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = PREFIX_EXTRA + "extra.SAVE_AFTER_EXPANDING";

	/**
	 * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
	 * the worker thread.
	 */
	private volatile boolean cancelled;
	/**
	 * Starts as UNKNOWN in each instance. Broadcasts read this field, while the static queries
	 * read the copy committed to preferences.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives each short-lived service instance and is visible to the
	 * static getters.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set in onCreate, before any intent is handled. Its broadcasts reach only receivers in this
	 * app's process.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * Used by both loading and saving, so it points to the most recent loader or writer.
	 * onStartCommand and onDestroy act on whatever it holds.
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Assigned only when expanding and kept afterwards, so a later load in the same instance also
	 * checks whether it was cancelled.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Receivers can use this to match broadcast actions, which all start with it.
	 */
	public static String getActionPrefix() {
		return PREFIX_ACTION;
	}

	static Intent createLoadIntent(Context context, String filename)
	{
		// The explicit class makes the intent go to this service.
		Intent intent = new Intent(ACTION_LOAD, null, context, Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check in loadPlaylist. A missing extra would give the
		// 24-hour default instead.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Expanding counts as loading, so callers treat both phases as busy.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as well, and an expand intent may end with a save.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Null until a load or expand succeeds or a caller sets it.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Lets a caller supply the playlist for a later EXPAND or SAVE without loading a file.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	public Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager()
	{
		super("Shoutcastradio_1578044828_0d55ac5be1_PlaylistManager");
	}

	/**
	 * Returns null if the load is cancelled, stale, missing or fails with an I/O error. The status
	 * set here records which.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		// Stored in the field before load() runs, so a CANCEL that arrives mid-load can mark it.
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				final long startedMillis = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled loader sets no status here. The status stays LOADING until
				// onHandleIntent's cancellation check.
				boolean loaderCancelled = loader.isCancelled();
				if (!loaderCancelled)
				{
					if (!loader.hasFailed())
					{
						// Example: a 24h limit is 86,400,000 ms. A file loaded at 1,000 and
						// checked at 86,401,000 has age 86,400,000 and is still accepted. A
						// negative age, meaning the timestamp is after the start, is treated as
						// stale.
						final long ageMillis = startedMillis - loader.timestamp;
						if (maxAgeMillis <= 0 || (ageMillis >= 0 && ageMillis <= maxAgeMillis))
						{
							playlist = loader.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
							// AudioService is told before onHandleIntent checks for cancellation,
							// so it can hear of a playlist that is then reported as
							// CANCELLED_LOADING.
							AudioService.onPlaylistLoaded(playlist);
						} else
							setStatus(PlaylistStatus.STALE);
					} else
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e)
			{
				// Caught before IOException because FileNotFoundException is its subclass. This
				// keeps a missing file apart from other read errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored. A stored string that is not a constant name makes
	 * valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		final String tag = "STATUS";
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(tag)) {
				status = PlaylistStatus.valueOf(prefs.getString(tag, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	private void saveStatus(String tag, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(tag, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	/**
	 * The field is set first because broadcastError and the NOT_LOADED broadcast read
	 * status.name() from it.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus("STATUS", this.status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is left running so the file write can finish. Loads and expansions
		// are cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				// Sets the state field directly instead of calling a cancel method.
				if (loader.isRunning() || loader.isPending()) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending()) expander.cancel();
		}
		super.onDestroy();
	}
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra is always added. The filename and id are added only when non-null.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Reports an error for a null playlist, a null or empty filename, or an IOException from the
	 * write.
	 */
	private void savePlaylist(Playlist currentPlaylist, String filename)
	{
	    // Stays true unless the write completes, so every path that does not reach SAVED ends in
	    // ERROR_SAVING and one ERROR broadcast.
	    boolean error = true;
		if (currentPlaylist != null && filename != null && !"".equals(filename)) {
			// SAVING is stored before the writer is created, so onDestroy leaves the write
			// running.
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so a later cancel targets this writer.
			loader = new Playlist.PlaylistLoader(currentPlaylist);

			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					error = false;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename,null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is committed before the filename is checked, so isLoading is true from
				// the start of every load request.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is 24 * 60 * 60 * 1000 = 86,400,000 ms.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
				} else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename,null);
					return;
				}

				// Checked after the load returns, so a playlist read before a cancel arrived is
				// discarded and never becomes currentPlaylist.
				if (cancelled || (loader != null && loader.isCancelled())
						|| (expander != null && expander.isCancelled()))
				{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename,null);
					return;
				}

				if (playlist != null)
				{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so a receiver calling getCurrentPlaylist gets
							// this playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// report success
						return;
				}
				// The status extra tells receivers why nothing loaded, for example STALE,
				// NOT_FOUND or ERROR_LOADING.
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(EXTRA_STATUS, status.name());
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastManager.sendBroadcast(broadcastIntent);

			} else if (ACTION_EXPAND.equals(action))
			{
				// While EXPANDING is stored, isLoading, isExpanding and isSavingOrExpanding all
				// return true.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				// Read once, so the whole expansion works from one playlist even if
				// setCurrentPlaylist is called meanwhile.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Kept for the error broadcasts after expansion, which name the source
					// playlist.
					String playlistId = playlist.id;

					// Ids default to 0. getStringArray(0) throws Resources.NotFoundException, so
					// every id must be supplied.
					int trackFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int trackTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int trackDescsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this check. savePlaylist then rejects it and
					// broadcasts ERROR_SAVING.
					boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Starts true and is cleared only once build() returns. The branch below sets
					// it again when the result is null.
					boolean error = true;
					// Checked before any resource is read, so a cancel that arrived while this
					// intent waited stops it without building anything.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null) {
								// Each getStringArray call throws Resources.NotFoundException for
								// an unknown id. The intent then ends with no final status, and
								// the stored status stays EXPANDING.
								String[] files = res.getStringArray(trackFilesResId);
								String[] titles = res.getStringArray(trackTitlesResId);
								String[] descs = res.getStringArray(trackDescsResId);
								String[] types = res.getStringArray(trackTypesResId);
								// Beyond the id and title, only the folder and owner class name
								// are passed to the expander.
								expander.key = playlist.folder;
								expander.ownerClassName = playlist.ownerClassName;
								expandedPlaylist = expander.addTracks(files, titles, descs, types).build();
								error = false;
							}
						}
					}

					// Checked before the result, so a cancel during expansion wins even when a
					// playlist was built.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null,playlistId);
						return;
					}

					if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expansion.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only after a successful expansion. On
							// error the previous playlist stays current.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, so its result arrives as a
						// separate SAVED or ERROR broadcast.
						if (savePlaylist)
							savePlaylist(expandedPlaylist, filename);
					} else error = true;
					// Also reached when getResources returned null, which leaves error true.
					if (error) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null,playlistId);
					}
				}
				else {
					// There is no playlist to expand because neither a load nor setCurrentPlaylist
					// has stored one.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null,null);
				}

			} else if (ACTION_SAVE.equals(action))
			{
				// savePlaylist stores SAVING again itself, or ERROR_SAVING when the playlist is
				// null or the filename is null or empty.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action))
			{
				// handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			// Cancel is handled here on the main thread because onHandleIntent runs intents in
			// order. A CANCEL queued there would wait behind the job it is meant to stop.
			if (ACTION_CANCEL.equals(action))
			{
				// Never reset, so every later intent handled by this instance sees the cancel.
				cancelled = true;
				// Reaches whichever loader the field holds, including one that is writing a file.
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				// The super call below still queues this intent, and onHandleIntent then ignores
				// it.
				stopSelf();
			}
		}
		// The parent still queues the CANCEL intent, and onHandleIntent reaches its empty branch.
		return super.onStartCommand(intent, flags, startId);
	}

}
