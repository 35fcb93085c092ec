/*
 * Runs playlist work on the IntentService worker thread, one intent at a time, and reports each
 * outcome through local broadcasts. LOAD reads a playlist file through Playlist.PlaylistLoader,
 * rejects it if older than a maximum age, and stores it in the static sharedPlaylist. EXPAND
 * builds a larger playlist from four string-array resources plus that playlist's metadata,
 * replaces it, and may save it. SAVE writes the shared playlist to a file. Each status change is
 * committed to private shared preferences so the static query methods can read it; EXPAND and SAVE
 * need sharedPlaylist set first.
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

public class Shoutcastradio_1578042441_29bc304737_PlaylistManager extends IntentService
{
	/**
	 * Volatile because the worker thread writes it while onDestroy, on the main thread, reads it;
	 * setStatus keeps it equal to the value stored in shared preferences.
	 */
	private volatile
	PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Holds the most recent loader, whether made for a load or a save, so onStartCommand and
	 * onDestroy can mark it cancelled from the main thread.
	 */
	private volatile
	Playlist.PlaylistLoader loader;

	private volatile
	Playlist.PlaylistExpander expander;

	/**
	 * Set only by a CANCEL intent; once true, later LOAD and EXPAND requests handled by this
	 * instance end as cancelled.
	 */
	private volatile
	boolean cancelled;

	private LocalBroadcastManager
	broadcaster;

	public Shoutcastradio_1578042441_29bc304737_PlaylistManager()
	{
		super("Shoutcastradio_1578042441_29bc304737_PlaylistManager");
	}

	public static String getActionPrefix()
	{
		return "com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager.";
	}

	/**
	 * Passes a max age of 0, which turns off the staleness check in loadPlaylist, unlike the
	 * 24-hour default onHandleIntent uses when the extra is absent.
	 */
	static Intent createLoadIntent(Context ctx, String filename)
	{
		Intent loadIntent = new Intent(getActionPrefix() + "action.LOAD", null, ctx, Shoutcastradio_1578042441_29bc304737_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
		loadIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

		return loadIntent;
	}

	/**
	 * Returns null on every failure and leaves the reason in status, which onHandleIntent copies
	 * into its not-loaded broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist INC_loadedPlaylist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before loading, so age is measured from the time of the request against
				// the loader's timestamp.
				long now = System.currentTimeMillis();

				loader.load(this, filename);
				// A load that was cancelled without failing returns null with status still
				// LOADING; onHandleIntent then sees the cancelled loader and reports
				// CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return INC_loadedPlaylist;
				}

				long age = now - loader.timestamp;

				// Example: with the 24-hour default of 86,400,000 ms and a timestamp 90,000,000 ms
				// before now, age exceeds the limit and the result is STALE; a timestamp after now
				// gives a negative age and is also STALE.
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
				{
					setStatus(PlaylistStatus.STALE);
					return INC_loadedPlaylist;
				}

				INC_loadedPlaylist = loader.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(INC_loadedPlaylist);
			}
			catch (FileNotFoundException e)
			{
				// This handler must come before the IOException one, since FileNotFoundException
				// is its subclass; it maps a missing file to NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return INC_loadedPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// While status is SAVING the loader holds a save, so it is left to finish; only a pending
		// or running load is marked cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null && (loader.isRunning() || loader.isPending()))
			{
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null)
		{
			if (expander.isRunning() || expander.isPending())
			{
				expander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
		{
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				// Set first so isLoading reports true for the whole load.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
				final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60 * 60 * 1000);

				boolean bIsValid = filename != null && !"".equals(filename);
				if (bIsValid)
				{
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Covers both the flag set by a CANCEL intent and a loader or expander already
					// marked cancelled.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled()))
					{
						if (loadedPlaylist != null)
						{
							if (loadedPlaylist != null)
							{
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Stored before broadcasting, since the broadcast carries only the
								// id and receivers read the playlist through getSharedPlaylist.
								sharedPlaylist = loadedPlaylist;

								loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
								loadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);

								broadcaster.sendBroadcast(loadedIntent);
							}
						}
						else
						{
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing was loaded, for example
							// NOT_FOUND, STALE or ERROR_LOADING.
							notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
							broadcaster.sendBroadcast(notLoadedIntent);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ((getActionPrefix() + "action.EXPAND").equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;

				// Read once into a local so a concurrent setSharedPlaylist cannot swap the
				// playlist partway through the expansion.
				Playlist contextPlaylist = sharedPlaylist;
				if (contextPlaylist != null)
				{
					String contextPlaylistId = contextPlaylist.id;

					// Each id defaults to 0 when missing, so the sender must supply all four
					// string-array resource ids for getStringArray to find them.
					final int filesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
					// A null filename passes the empty check, so saving then depends on the flag
					// alone and savePlaylist ends in ERROR_SAVING.
					final boolean bSaveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, contextPlaylist.id);
						return;
					}
					else if (contextPlaylist != null)
					{
						Resources resources = this.getResources();
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(contextPlaylist.id, contextPlaylist.title);
							if (expander != null)
							{
								String files[] = resources.getStringArray(filesResId);
								String titles[] = resources.getStringArray(titlesResId);
								String descriptions[] = resources.getStringArray(descriptionsResId);
								String trackTypes[] = resources.getStringArray(trackTypesResId);
								expander.artist = contextPlaylist.artist;
								expander.imageUrl = contextPlaylist.imageUrl;
								expander.album = contextPlaylist.album;
								expander.genre = contextPlaylist.genre;
								expander.key = contextPlaylist.folder;
								expander.ownerClassName = contextPlaylist.ownerClassName;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked after building, so a CANCEL that arrives during expansion discards
					// the result even if build returned a playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, contextPlaylistId);
					}
					else
					{
						if (expandedPlaylist != null)
						{
							setStatus(PlaylistStatus.EXPANDED);
							// Receives the playlist as it was before expansion; the expanded one
							// replaces sharedPlaylist just below.
							AudioService.onPlaylistExpanded(contextPlaylist);
							if (expandedPlaylist != null)
							{
								Intent expandedIntent = new Intent();
								expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
								expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

								sharedPlaylist = expandedPlaylist;

								expandedIntent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
								broadcaster.sendBroadcast(expandedIntent);
							}

							// Runs after the EXPANDED broadcast and moves status on to SAVED or
							// ERROR_SAVING, with its own broadcast.
							if (bSaveAfterExpanding)
							{
								savePlaylist(expandedPlaylist, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, contextPlaylistId);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ((getActionPrefix() + "action.SAVE").equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME");
				// Saves whatever sharedPlaylist holds; if nothing has been loaded or set,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(sharedPlaylist, filename);
			}
			else if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Replaces loader with one wrapping the playlist, so onDestroy, seeing SAVING, leaves it
	 * running. Success returns early; null or empty input or an IOException falls through to
	 * ERROR_SAVING and an error broadcast carrying the filename.
	 */
	private void savePlaylist(Playlist playlist, final String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches a load or expansion
	 * already running on the worker thread; the intent still goes to super and is then ignored by
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null)
		{
			final String action = intent.getAction();
			if ((getActionPrefix() + "action.CANCEL").equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Static so it outlives each service instance and is shared with callers of getSharedPlaylist
     * and setSharedPlaylist; EXPAND and SAVE both act on it.
     */
    private static Playlist sharedPlaylist;
    /**
     * commit writes synchronously, so readStatus from another component sees the new value once
     * this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    /**
     * Returns UNKNOWN when no status has ever been stored.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
        {
            final String statusName = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev516441.app513259.Shoutcastradio_1578042441_29bc304737.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra reads the current status field, so callers set status first; for example
	 * setStatus(CANCELLED_LOADING) then broadcastError sends STATUS "CANCELLED_LOADING". Filename
	 * and playlist id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.STATUS", status.name());

        if (filename != null)
        {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

		broadcaster.sendBroadcast(intent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
        intent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra("com.mivorio.dev516441.app513259.PlaylistManager.extra.FILENAME", filename);

		broadcaster.sendBroadcast(intent);
	}
}
